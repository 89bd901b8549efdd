/*
 * Defines the contract each DRM backend implements and supplies shared logic built on those
 * abstract hooks. Import goes through fulfill, and fulfillAndMove adds the file move and checksum
 * step on top of it. File support combines isEncrypted with getSupportedExtensions, and profile
 * checks match a book's DRM profile against getActivations. Vendor configs can be cached as JSON
 * in the app preferences. storeVendorConfigs writes them later on an IO scheduler while
 * loadVendorConfigs reads synchronously, so a load right after a store may not see the new value
 * yet.
 */
package com.ixrovel.drm;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.drm.DrmInfo;
import com.hw.cookie.drm.DrmVendorConfig;
import com.hw.cookie.drm.FulfillListener;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.CreateBookInfosParams;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.sync.SyncResult;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.utils.reader.BookFileInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang.StringUtils;
import timber.log.Timber;

public abstract class DrmProvider {

  /**
   * Reader store taken from the application once, at construction.
   */
  protected final BookInfosLookup engine;
  public BookariApplication application;
  public DRM drm;

  public DrmProvider(BookariApplication application, DRM drm) {
    this.application = application;
    this.drm = drm;
    this.engine = application.getReaderStore();
  }

  /**
   * Lifecycle hooks default to no-ops; subclasses override only those they need.
   */
  public void onBookImported(BookInfos book) {}

  public void onBookDeleted(BookInfos book) {}

  public void onFileRemoved(File file) {}

  /**
   * Defaults to false, so unless a subclass overrides it, support is decided by file extension
   * alone.
   */
  public boolean isEncrypted(File file) {
    return false;
  }

  /**
   * Encrypted files count as supported whatever their name; otherwise the extension must equal one
   * of getSupportedExtensions exactly, so the match is case-sensitive.
   */
  public final boolean isSupportedFile(File file) {
    if (isEncrypted(file)) {
      return true;
    }

    // Takes the text after the last dot: "novel.epub" gives "epub", a name with no dot gives an
    // empty string, and "NOVEL.EPUB" gives "EPUB", which fails against a lowercase entry.
    String extension = org.apache.commons.io.FilenameUtils.getExtension(file.getName());
    for (String ext : getSupportedExtensions()) {
      if (StringUtils.equals(extension, ext)) {
        return true;
      }
    }

    return false;
  }

  public abstract void initialize(BookariApplication application);

  public abstract String getDrmName();

  public abstract DrmInfo resolveDrmInfo(DrmInfo info);

  public abstract void syncBooks(
      Callback<BookInfos> booksToRemoveCallback, SyncResult result, boolean isFullSync);

  public abstract CreateBookInfosParams fulfill(File file, FulfillListener progressListener)
      throws DRMException;

  /**
   * The default ignores mimetype and delegates to fulfill; providers that need the type override
   * this.
   */
  public CreateBookInfosParams fulfillBook(
      File file, FulfillListener progressListener, String mimetype) throws DRMException {
    return fulfill(file, progressListener);
  }

  /**
   * Fulfils the file, then moves the book record to the fulfilled file's path, and only then
   * builds the file info and checksum from params.file, so the checksum reflects the file at its
   * new location.
   */
  public final CreateBookInfosParams fulfillAndMove(
      File file, BookInfos bookInfos, FulfillListener progressListener) throws DRMException {
    CreateBookInfosParams params = fulfill(file, progressListener);
    try {
      bookInfos.moveTo(params.file.getAbsolutePath(), CoverCache.getInstance());
    } catch (IOException e) {
      Timber.d(e, "moveBookFileIfNeeded failed");
      // A failed move becomes a DRMException tagged FULFILL_FAILED_COULD_NOT_MOVE_FILE for this
      // provider's DRM, and the checksum step is skipped.
      throw new DRMException(e, DRMErrorType.FULFILL_FAILED_COULD_NOT_MOVE_FILE, drm);
    }
    BookFileInfo bookFileInfo =
        application.getReaderPreferences().createBookFileInfo(params.file, params.mimetype);
    // The new checksum goes on the book and the file info on the returned params, so the caller
    // gets both.
    bookInfos.setMd5(bookFileInfo.getChecksum());
    params.bookFileInfo = bookFileInfo;
    return params;
  }

  public abstract void prepareBook(BookInfos bookInfos, Context context, Runnable runnable);

  public abstract void setNetworkListener(
      BookInfos bookInfos, MnoHttpClient.ResponseListener listener);

  public abstract String[] getSupportedExtensions();

  public abstract DrmActivation activate(
      Activity context, DrmActivation activation, Runnable onSuccess);

  public abstract String getActivationToken(DrmActivation activation);

  public abstract String getActivationLabel(
      Context context, DrmActivation drmActivation);

  public abstract void activateVendor(
      ActivityWrapper context,
      String vendorId,
      String loginOrEmail,
      String password,
      DrmVendorConfig vendor,
      Runnable onSuccess);

  public abstract DrmActivation createActivation(String vendorId, String userId);

  public abstract boolean requiresActivation();

  public abstract List<? extends DrmVendorConfig> fetchVendorConfigs(boolean hardReset);

  public abstract List<? extends DrmVendorConfig> getAvailableVendorConfigs();

  public abstract List<? extends DrmVendorConfig> getVendorConfigs();

  public abstract Collection<? extends DrmActivation> getAllActivations();

  public abstract void deactivate(DrmActivation activation);

  public abstract boolean isBookProtected(BookInfos bookInfos);

  public abstract Collection<? extends DrmActivation> getActivations();

  // Writes the configs as JSON into the app preferences on a background scheduler.
  protected final void storeVendorConfigs(
      final String cacheKey, final List<? extends DrmVendorConfig> configs) {
    // The task keeps this provider and the list reference, and the write runs after this method
    // has returned.
    Schedulers.io().scheduleDirect(new VendorConfigCacheWriter(this, configs, cacheKey));
  }

  protected final <T extends DrmVendorConfig> List<T> loadVendorConfigs(
      String cacheKey, Type type) {
    // Returns null, not an empty list, when nothing is cached under cacheKey, so callers can tell
    // "never stored" from "stored empty".
    String json = application.getAppPreferences().getString(cacheKey, null);
    if (json == null) return null;

    // type must describe the full generic list, such as a TypeToken type for a list of a concrete
    // config class, so Gson rebuilds the right element class; the cast to List<T> is unchecked.
    Gson gson = new Gson();
    return gson.fromJson(json, type);
  }

  // A protected book without a profile is supported; otherwise its profile must match an activation.
  public final boolean isProfileSupported(BookInfos bookInfos) {
    DrmInfo drmInfo = bookInfos.getDrmInfo();

    // An unprotected book with an empty profile falls through to the loop, where a null profile
    // matches only an activation whose profile name is also null; for example, profile "B" with
    // activations "A" and "B" returns true at the second.
    if (StringUtils.isEmpty(drmInfo.getDrmProfile()) && isBookProtected(bookInfos)) {
      return true;
    }

    for (DrmActivation activation : getActivations()) {
      if (StringUtils.equals(drmInfo.getDrmProfile(), activation.getProfileName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the first activation, in getActivations iteration order, whose profile name equals the
   * book's DRM profile, or null if none matches.
   */
  protected final DrmActivation findActivation(DrmInfo drmInfo) {
    for (DrmActivation activation : getActivations()) {
      if (StringUtils.equals(drmInfo.getDrmProfile(), activation.getProfileName())) {
        return activation;
      }
    }
    return null;
  }

  /**
   * Compares vendorId against each config's display name; null entries are skipped and the first
   * match wins.
   */
  public final DrmVendorConfig findVendorConfig(String vendorId) {
    List<? extends DrmVendorConfig> configs = getVendorConfigs();
    // When the list is null or empty, getAvailableVendorConfigs is called and its result dropped,
    // and getVendorConfigs is queried again below.
    if (configs == null || configs.isEmpty()) {
      getAvailableVendorConfigs();
    }
    for (DrmVendorConfig vendor : getVendorConfigs()) {
      if (vendor != null && StringUtils.equals(vendor.getDisplayName(), vendorId)) {
        return vendor;
      }
    }

    return null;
  }
}
