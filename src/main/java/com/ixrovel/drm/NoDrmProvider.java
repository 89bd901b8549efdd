/*
 * Implements the provider contract for content with no DRM, bound to DRM.NONE. Every lookup
 * returns an empty collection, activation and token methods return null, lifecycle and network
 * hooks do nothing, and resolveDrmInfo returns its argument unchanged. Through the inherited final
 * helpers, isSupportedFile and isProfileSupported are therefore always false, and findVendorConfig
 * always returns null.
 */
package com.ixrovel.drm;

import android.app.Activity;
import android.content.Context;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.drm.DrmInfo;
import com.hw.cookie.drm.DrmVendorConfig;
import com.hw.cookie.drm.FulfillListener;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.CreateBookInfosParams;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.sync.SyncResult;
import com.ixrovel.util.network.MnoHttpClient;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class NoDrmProvider extends DrmProvider {

  public NoDrmProvider(BookariApplication application) {
    super(application, DRM.NONE);
  }

  @Override
  public Collection<? extends DrmActivation> getActivations() {
    return Collections.emptySet();
  }

  @Override
  public List<? extends DrmVendorConfig> getVendorConfigs() {
    // Empty, so findVendorConfig calls getAvailableVendorConfigs, which is also empty, and then
    // returns null.
    return Collections.emptyList();
  }

  @Override
  public String getDrmName() {
    return "NO_DRM";
  }

  @Override
  public Collection<? extends DrmActivation> getAllActivations() {
    return Collections.emptySet();
  }

  @Override
  public List<? extends DrmVendorConfig> getAvailableVendorConfigs() {
    return Collections.emptyList();
  }

  @Override
  public List<? extends DrmVendorConfig> fetchVendorConfigs(boolean hardReset) {
    return Collections.emptyList();
  }

  @Override
  public String[] getSupportedExtensions() {
    // An empty array, together with the inherited isEncrypted returning false, makes
    // isSupportedFile reject every file whatever its extension.
    return new String[0];
  }

  @Override
  public DrmActivation activate(
      Activity context, DrmActivation drmActivation, Runnable onSuccess) {
    return null;
  }

  @Override
  public String getActivationToken(DrmActivation drmActivation) {
    return null;
  }

  @Override
  public String getActivationLabel(Context context, DrmActivation drmActivation) {
    return null;
  }

  @Override
  public void activateVendor(
      ActivityWrapper activityWrapper,
      String vendorId,
      String email,
      String password,
      DrmVendorConfig drmVendorConfig,
      Runnable onSuccess) {}

  @Override
  public DrmActivation createActivation(String vendorId, String activationId) {
    return null;
  }

  @Override
  public void deactivate(DrmActivation drmActivation) {}

  @Override
  public void initialize(BookariApplication application) {}

  @Override
  public void syncBooks(Callback<BookInfos> booksToRemove, SyncResult result, boolean isFullSync) {}

  /**
   * Identity: with no DRM there is nothing to resolve, so the caller's object comes back as is.
   */
  @Override
  public DrmInfo resolveDrmInfo(DrmInfo drmInfo) {
    return drmInfo;
  }

  @Override
  public CreateBookInfosParams fulfill(File comicFile, FulfillListener listener)
      throws DRMException {
    // Returns null rather than params, so fulfill and fulfillBook yield nothing to import from
    // this provider.
    return null;
  }

  @Override
  public void prepareBook(BookInfos mBookInfos, Context context, Runnable onSuccess) {}

  @Override
  public void setNetworkListener(BookInfos mBookInfos, MnoHttpClient.ResponseListener listener) {}

  @Override
  public boolean requiresActivation() {
    // No activation is ever needed, which matches the empty activation collections above.
    return false;
  }

  @Override
  public boolean isBookProtected(BookInfos bookInfos) {
    // False for every book, so isProfileSupported never takes its early true branch here.
    return false;
  }
}
