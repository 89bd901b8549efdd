/*
 * Implements the provider for Adobe-protected books on top of the AdobeDRM SDK calls. It
 * recognises .acsm tickets and EPUBs that carry META-INF/rights.xml, and exposes the device's
 * single activation as an AdobeActivation built from the SDK's account id. Activation asks for
 * credentials in a login dialog, runs the SDK login on the io scheduler behind a progress dialog,
 * and hands the outcome to AdobeErrorHandler on the main thread. The vendor config lists are
 * empty, so activation goes ahead without any vendor config.
 */
package com.ixrovel.drm.adobe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.drm.DrmInfo;
import com.hw.cookie.drm.DrmVendorConfig;
import com.hw.cookie.drm.FulfillListener;
import com.hw.cookie.ebookreader.engine.adobe.AdobeDRM;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.CreateBookInfosParams;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.ContextUtils;
import com.ixrovel.android.library.view.LoginDialogs;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.Callback;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.sync.SyncResult;
import com.ixrovel.util.network.MnoHttpClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Adobe DRM (ADEPT): .acsm tickets are fulfilled and the device activated through Adobe's SDK
 * ({@link AdobeDRM}). The device holds at most one activation.
 */
public final class AdobeDrmProvider extends DrmProvider {

    public AdobeDrmProvider(BookariApplication application) {
        super(application, DRM.ADOBE);
    }

    @Override
    public void initialize(BookariApplication application) {
        // Stores the application in the inherited field; DrmManager.setDefaultActivation reads its
        // preferences through that field.
        this.application = application;
    }

    @Override
    public String getDrmName() {
        return "ADOBE";
    }

    @Override
    public String[] getSupportedExtensions() {
        // Lists only the ticket extension. Protected EPUBs are recognised by isEncrypted instead.
        return new String[]{"acsm"};
    }

    /** An EPUB that carries Adobe's rights file. */
    @Override
    public boolean isEncrypted(File file) {
        // The name check keeps non-EPUB files from being opened as zips. Case is ignored, so
        // BOOK.EPUB also qualifies.
        if (!file.getName().toLowerCase().endsWith(".epub")) {
            return false;
        }
        // try-with-resources closes the zip on every path. Any failure to open or read it, such as
        // a corrupt archive, counts as not encrypted.
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry("META-INF/rights.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isBookProtected(BookInfos bookInfos) {
        return bookInfos.getDrm() == DRM.ADOBE;
    }

    @Override
    public DrmInfo resolveDrmInfo(DrmInfo info) {
        return info;
    }

    @Override
    public boolean requiresActivation() {
        return true;
    }

    /** The device's activation, when the SDK has one. */
    @Override
    public Collection<? extends DrmActivation> getActivations() {
        // Builds a new activation on each call, with a null vendor and the SDK's account id. Two
        // calls give distinct objects that are still equal, because AdobeActivation compares
        // account names.
        return AdobeDRM.isDeviceActivated()
                ? Collections.singletonList(createActivation(null, AdobeDRM.getAccountId()))
                : Collections.<DrmActivation>emptyList();
    }

    @Override
    public Collection<? extends DrmActivation> getAllActivations() {
        // Returns the same list of zero or one element as getActivations, so an earlier activation
        // is not listed here.
        return getActivations();
    }

    @Override
    public DrmActivation createActivation(String vendorId, String userId) {
        return new AdobeActivation(vendorId, userId);
    }

    @Override
    public String getActivationToken(DrmActivation activation) {
        // The account name serves as the token, so the default-activation preference stores that
        // name too.
        return activation.getAccountName();
    }

    @Override
    public String getActivationLabel(Context context, DrmActivation activation) {
        return activation.getAccountName();
    }

    /**
     * Logs in to the vendor and activates the device off the main thread; the outcome is handled by
     * {@link AdobeErrorHandler} (saved login and onSuccess, or the error with a retry).
     */
    @Override
    public void activateVendor(ActivityWrapper context, String vendorId, String loginOrEmail, String password,
                               DrmVendorConfig vendor, Runnable onSuccess) {
        // The progress dialog goes to AdobeErrorHandler together with the login, the vendor id and
        // onSuccess.
        Dialog progress = DialogUtils.showProgressDialog(context, null, context.getContext().getString(R.string.please_wait), true, false);
        // defer runs the SDK login only on subscription. subscribeOn(io) keeps it off the main
        // thread, and observeOn(mainThread) delivers the outcome where dialogs can be touched.
        Observable.defer(new AdobeActivationCallable(vendorId, loginOrEmail, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AdobeErrorHandler(this, context, progress, loginOrEmail, vendorId, onSuccess));
    }

    /**
     * The SDK has no log-in screen of its own: asks for the login and password of the account (the
     * activation's, when one is given), then activates the device with them through
     * {@link #activateVendor}. Returns the activation given.
     */
    @Override
    public DrmActivation activate(Activity context, DrmActivation activation, Runnable onSuccess) {
        final ActivityWrapper host = ContextUtils.unwrap(context);
        // A new activation has no vendor. Activating again reuses the vendor id held as the
        // activation's profile name.
        final String vendorId = activation == null ? null : activation.getProfileName();
        // An existing activation's account name pre-fills the login. The entered credentials go to
        // activateVendor with a null vendor config, since this provider lists none.
        LoginDialogs.createAccountLoginDialog(host, context.getString(R.string.login_required), context.getString(R.string.please_enter_login_and_password),
                null, context.getString(R.string.connect), context.getString(R.string.cancel_label), activation == null ? null : activation.getAccountName(),
                null, null, null, new LoginDialogs.LoginListenerAdapter() {
                    @Override
                    public void onCredentialsEntered(String login, String password) {
                        activateVendor(host, vendorId, login, password, null, onSuccess);
                    }
                });
        // Returns at once with the given activation (null for a new one). The outcome of the login
        // arrives later, through onSuccess.
        return activation;
    }

    @Override
    public void deactivate(DrmActivation activation) {
    }

    @Override
    public List<? extends DrmVendorConfig> fetchVendorConfigs(boolean hardReset) {
        return Collections.emptyList();
    }

    @Override
    public List<? extends DrmVendorConfig> getAvailableVendorConfigs() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends DrmVendorConfig> getVendorConfigs() {
        return Collections.emptyList();
    }

    /** Adobe keeps no bookshelf of its own to synchronise. */
    @Override
    public void syncBooks(Callback<BookInfos> booksToRemoveCallback, SyncResult result, boolean isFullSync) {
    }

    /**
     * A ticket can only be fulfilled by an activated device; without the SDK's activation this is
     * reported as DEVICE_NOT_ACTIVATED.
     */
    @Override
    public CreateBookInfosParams fulfill(File file, FulfillListener progressListener) throws DRMException {
        // The activation state is checked at call time. An unactivated device gets
        // DEVICE_NOT_ACTIVATED; once the device is activated, the type becomes INVALID_ACSM.
        throw new DRMException(AdobeDRM.isDeviceActivated() ? DRMErrorType.INVALID_ACSM : DRMErrorType.DEVICE_NOT_ACTIVATED, drm);
    }

    @Override
    public void prepareBook(BookInfos bookInfos, Context context, Runnable runnable) {
        // There is nothing to prepare, so the callback runs at once on the caller's thread.
        runnable.run();
    }

    @Override
    public void setNetworkListener(BookInfos bookInfos, MnoHttpClient.ResponseListener listener) {
    }

    /**
     * The device's activation with an account of a vendor; Adobe activates one account at a time.
     */
    private static final class AdobeActivation implements DrmActivation {
        /**
         * Only accountName counts for equality. vendorId is kept for getProfileName, so two
         * activations of one account under different vendors are equal.
         */
        private final String vendorId;
        private final String accountName;

        AdobeActivation(String vendorId, String accountName) {
            this.vendorId = vendorId;
            this.accountName = accountName;
        }

        @Override
        public String getAccountName() {
            return accountName;
        }

        @Override
        public String getDrmSystemName() {
            return "Adobe";
        }

        @Override
        public String getProfileName() {
            return vendorId;
        }

        @Override
        public boolean isActive() {
            // Always reported as active. getActivations builds an activation only when the SDK
            // says the device is activated.
            return true;
        }

        @Override
        public boolean equals(Object o) {
            // String.valueOf turns a null name into "null", so two activations without account
            // names are equal and hash alike, in line with hashCode.
            return o instanceof AdobeActivation && String.valueOf(accountName).equals(String.valueOf(((AdobeActivation) o).accountName));
        }

        @Override
        public int hashCode() {
            return String.valueOf(accountName).hashCode();
        }
    }
}
