/*
 * Builds the main settings screen from the preferences XML and removes entries that the feature
 * flags, license state or cloud subscription rule out. The remaining entries are wired to listener
 * objects built around this activity, and the final methods below each return true, which
 * preference listeners use to mark a click or change as handled. onCreate creates the login and
 * cloud helpers before any lookups, because later steps such as the donate check read the
 * subscription through them. The sync account entries share state: setupBookariSync assigns the
 * sync category, and refreshSyncPreference and updateSyncPreference look entries up in it.
 * onResume, onDisableCloudAccount and onActivateCloudAccount re-run that refresh, so the account
 * title, avatar and disable entry follow sign-in changes.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.util.Log;

import com.hw.cookie.files.FileNameUtils;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.jenzz.materialpreference.CheckBoxPreference;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.cloud.login.CloudContext;
import com.ixrovel.android.cloud.login.CloudLoginManager;
import com.ixrovel.android.cloud.login.SubscriptionUpdateTask;
import com.ixrovel.android.helpdesk.DeskUtils;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.WebViewActivity;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.BookariSyncHelper;
import com.ixrovel.android.library.services.DownloadService;
import com.ixrovel.android.library.services.download.DownloadBookTask;
import com.ixrovel.android.license.LicenseManager;
import com.ixrovel.android.popups.RateMePopup;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.sync.CloudAccountListener;
import com.ixrovel.widgets.ViewPreferenceScreen;

import java.util.Date;
import java.util.List;
import io.reactivex.schedulers.Schedulers;

/**
 * Edit Android preferences.
 */
public class EditPreferences extends AbsDefaultPreferenceActivity implements CloudAccountListener {
    /**
     * Login helper that onActivityResult offers every result to before the superclass sees it.
     */
    CloudLoginManager cloudAuthHelper;
    /**
     * Cloud state holder whose subscription decides whether the donate entry stays, and whose
     * shown flag triggers the background subscription refresh in onResume.
     */
    CloudContext cloudSyncHelper;

    /**
     * Application preference store, read once in onCreate; onSyncToggled writes through it with a
     * synchronous commit.
     */
    SharedPreferences sharedPreferences;
    /**
     * Assigned by setupBookariSync; refreshSyncPreference and getDisableAccountPreference look
     * their entries up in it, so they depend on that call having run.
     */
    private PreferenceCategory bookariSyncCategory;
    private Preference bookariSyncPreference;
    private Preference drmPreference;
    /**
     * Cached on first lookup because once updateSyncPreference removes the entry from the
     * category, findPreference can no longer return it, yet it must be available to add back.
     */
    private ViewPreferenceScreen disableAccountPreference;

    /**
     * Direction passed to updateSyncPreference: ADD puts the disable-account entry into the sync
     * category, REMOVE takes it out.
     */
    private enum Modification {ADD, REMOVE}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated first; every findPreference call below depends on it.
        addPreferencesFromResource(R.xml.preferences);

        // Created before any entry is configured, because the donate check at the end of onCreate
        // reads cloudSyncHelper's subscription.
        cloudAuthHelper = new CloudLoginManager(this, application, this);
        cloudSyncHelper = new CloudContext(this, application);
        sharedPreferences = application.getAppPreferences();


        // flush profile storage and restart app
        Preference flush = findPreference("flush"), restart = findPreference("restart");
        // Both entries are removed only when both exist, and removePreferenceSafely logs a failure
        // instead of throwing.
        if ((flush != null) && (restart != null)) {
            removePreferenceSafely(flush);
            removePreferenceSafely(restart);
        }

        Preference aboutIxrovelReader = findPreference("aboutIxrovelReader");
        // This assumes the preferences XML defines aboutIxrovelReader; if it does not, this throws
        // a NullPointerException.
        aboutIxrovelReader.setTitle(getString(R.string.about_bookari, application.getSettings().getLibraryName()));

        final Preference downloadManual = findPreference("downloadManual");
        // The manual entry is kept only when cloud is enabled and the entry exists; otherwise it
        // is removed from the help category.
        if (FeatureFlags.libraryFeatures.isCloudEnabled() && downloadManual != null) {
            downloadManual.setOnPreferenceClickListener(new DownloadManualListener(this));
        } else {
            removePreferenceFromGroup((PreferenceGroup) findPreference("helpCategory"), downloadManual);
        }

        findPreference("endUserLicense").setOnPreferenceClickListener(new EulaClickListener(this));
        findPreference("whatsNew").setOnPreferenceClickListener(new WhatsNewClickListener(this));
        findPreference("attributions").setOnPreferenceClickListener(new AttributionsClickListener(this));

        // The DRM entry is kept in a field before its category leaves the screen, because onResume
        // still sets its summary and click listener.
        PreferenceCategory drmCategory = (PreferenceCategory) findPreference("DRMCategory");
        drmPreference = findPreference("drmPreference");
        removePreference(drmCategory);

        // Setup Bookari sync account
        setupBookariSync();

        // --------------- Help Category ---------------
        PreferenceCategory helpCategory = (PreferenceCategory) findPreference("helpCategory");
        // Only an advanced license keeps the help link; otherwise it is removed from the help
        // category.
        boolean advancedLicense = application.licenseManager.isAdvancedLicense();
        Preference helpLink = findPreference("prefHelpLink");
        if (advancedLicense) {
            helpLink.setOnPreferenceClickListener(new HelpLinkClickListener(this));
        } else {
            removePreferenceFromGroup(helpCategory, helpLink);
        }

        // --------------- Trial / Premium Features Category ---------------
        Preference trialVersion = findPreference("trialVersion");
        final LicenseManager licenseManager = application.licenseManager;

        // Store-enabled builds keep the trial entry: a blocked license gets the buy summary, an
        // expiring one a day count, and any other the expire-soon text.
        if (licenseManager.isStoreEnabled()) {
            trialVersion.setOnPreferenceClickListener(new TrialClickListener(this));

            if (licenseManager.isBlocked()) {
                trialVersion.setSummary(R.string.buy_full_version_description);
            } else if (licenseManager.hasExpiry()) {
                // Whole days to expiry, truncated by integer division: an expiry 36 hours away
                // gives 129600000 ms / 86400000 = 1 day, while 20 hours away or a past date gives
                // 0 or less and shows the expire-soon text.
                long daysLeft = 6;
                if (licenseManager.hasExpiry())
                    daysLeft = (licenseManager.expirationDate.getTime() - new Date().getTime()) / 1000 / 60 / 60 / 24;

                if (daysLeft > 0) {
                    trialVersion.setSummary(getString(R.string.expire_days, "" + daysLeft));
                } else {
                    trialVersion.setSummary(getString(R.string.expire_soon));
                }
            } else {
                trialVersion.setSummary(R.string.expire_soon);
            }
        } else {
            removePreference(trialVersion);
        }

        PreferenceCategory premiumOptions = (PreferenceCategory) findPreference("premiumOptions");
        // Premium options are removed whenever the category exists.
        if (premiumOptions != null) {
            removePreference(premiumOptions);
        }

        findPreference("prefTips").setOnPreferenceClickListener(new TipsClickListener(this));

        // --------------- Library Preferences ---------------
        bindPreferenceToActivity("preferencesLibrary", EditLibraryPreferences.class);

        // --------------- Reader Preferences / gesture ---------------
        bindPreferenceToActivity("preferencesReader", EditReaderPreferences.class);

        // -------------- lexicon category ----------------
        if (FeatureFlags.coreFeatures.isLexiconEnabled()) {
            // The lexicon entry gets its listener only when the lexicon feature is on; otherwise
            // it is removed from the options group.
            findPreference("preferencesLexicon").setOnPreferenceClickListener(new LexiconClickListener(this));
        } else {
            removePreferenceFromGroup((PreferenceGroup) findPreference("preferencesOptions"), findPreference("preferencesLexicon"));
        }

        // --------------- About Category ---------------
        bindPreferenceToActivity("aboutIxrovelReader", AboutPreferences.class);

        // ------------- Synchronization ------------------
        CheckBoxPreference activityStreamsReadActivityPrefs = (CheckBoxPreference) findPreference(BookariSyncHelper.PREF_KEY);
        // The sync checkbox is looked up by the helper's key, and it gets a summary change
        // listener only if the XML defines it.
        if (activityStreamsReadActivityPrefs != null) {
            activityStreamsReadActivityPrefs.setOnPreferenceChangeListener(new EditPreferencesSummaryChangeListener(this));
        }

        // ------------ Look & Feel -----------------------
        ((CheckBoxPreference) findPreference("personalDataCollect")).setOnPreferenceChangeListener(new EditPreferencesValueChangeListener(this));

        PreferenceGroup ui = (PreferenceGroup) findPreference("UICategory");
        // The box is set from the stored epaper mode, so it shows the current mode rather than the
        // XML default.
        CheckBoxPreference epaperPreference = (CheckBoxPreference) ui.findPreference("epaperMode");
        if (epaperPreference != null) {
            boolean epaperModeValue = DateFormatUtils.isEpaperMode();
            epaperPreference.setChecked(epaperModeValue);
            epaperPreference.setOnPreferenceChangeListener(EditPreferencesDefaultChangeListener.INSTANCE);
        }

        // ------------ Extra utilities category (externalservicesCategory) ----------------
        removePreference(findPreference("ExternalServicesCategory"));
        // Rate-this-app and donate are looked up through the preference manager; the donate entry
        // stays only when the subscription features allow it.
        Preference rateThisApp = getPreferenceManager().findPreference("rateThisApp");
        PreferenceGroup about = (PreferenceGroup) findPreference("aboutCategory");
        rateThisApp.setOnPreferenceClickListener(new EditPreferencesClickListener(this));

        Preference donate = getPreferenceManager().findPreference("donate");
        if (!cloudSyncHelper.subscription.getFeatures().isDisplayDonate()) {
            removePreferenceFromGroup(about, donate);
        } else {
            donate.setOnPreferenceClickListener(new LoadingClickListener(this));
        }


    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the login flow are consumed here and returned early; any other result goes
        // to the superclass.
        boolean isHandled = cloudAuthHelper.onActivityResult(requestCode, resultCode, data);
        if (isHandled) return;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onResume() {
        super.onResume();
        // An invalid subscription resets the account entry to sign-in; a valid one refreshes it
        // with false, so the disable-account entry is added back.
        initializer.runOnMainThread(() -> {
            if (!application.getCloudService().getSubscription().isValid())
                onDisableCloudAccount();
            else refreshSyncPreference(false);

            boolean hasProviderWithActivation = false;

            // Stops at the first provider that needs activation; if none does, the DRM entry gets
            // an empty default value and the generic summary.
            for (DrmProvider provider : application.getDrmManager().getProviders())
                if (provider.requiresActivation()) {
                    hasProviderWithActivation = true;
                    break;
                }

            if (!hasProviderWithActivation) {
                drmPreference.setDefaultValue("");
                drmPreference.setSummary(getString(R.string.drm_summary));
            }
            drmPreference.setOnPreferenceClickListener(new DrmClickListener(this));

            // Refresh the cloud subscription in the background when one is pending
            CloudContext cloudContext = cloudSyncHelper;
            // The flag is cleared before scheduling, so each time it is set it starts at most one
            // SubscriptionUpdateTask, run on the io scheduler off the main thread.
            if (cloudContext.shown) {
                cloudContext.shown = false;
                if (cloudContext.subscription.isValid()) {
                    Schedulers.io().scheduleDirect(new SubscriptionUpdateTask(cloudContext));
                }
            }

        });
        // Set on every resume, outside the main-thread runnable.
        toolbar.setTitle(R.string.settings_label);
    }

    final boolean showRateMe() {
        RateMePopup rateMePopup = new RateMePopup(this);
        rateMePopup.show(null);
        return true;
    }

    /**
     * Stores the epaper mode from a checkbox change value; the cast requires a Boolean, and
     * returning true accepts the change.
     */
    final static boolean applyEpaperMode(Object value) {
        DateFormatUtils.setEpaperMode((Boolean) value);
        return true;
    }

    /**
     * Removes only from the root screen; any exception is logged under the EditPreferences tag and
     * swallowed, so onCreate continues.
     */
    private void removePreferenceSafely(final Preference preference) {
        try {
            getPreferenceScreen().removePreference(preference);
        } catch (Exception e) {
            Log.w("EditPreferences", e.getMessage(), e);
        }
    }

    /**
     * Turning on writes the flag synchronously and then restarts analytics by stopping and
     * starting it; turning off only stops it. Both paths return true, so the change is kept.
     */
    final boolean onSyncToggled(Object value) {
        boolean isActivated = (Boolean) value;
        if (isActivated) {
            final BookariApplication app = application;
            // The screen stores the new value only after this listener: startAnalytics reads it.
            sharedPreferences.edit().putBoolean("personalDataCollect", true).commit();
            app.stopAnalytics();
            app.startAnalytics();
        } else {
            application.stopAnalytics();
        }

        return true;
    }

    /**
     * A null or non-Boolean value returns false, which rejects the change. Switching on syncs only
     * the book with the latest non-null last-edit date; switching off, or on with an empty
     * library, syncs everything. For example, with books edited at 10:00, never and 12:00, the
     * first starts as last, the undated one is skipped and the 12:00 book wins; if no book has a
     * date, the first one is synced.
     */
    final boolean onBookariSyncChanged(Object newValue) {
        // Synchronize with cloud
        if (newValue != null && newValue instanceof Boolean) {
            boolean isOn = (Boolean) newValue;
            BookariSyncHelper bookariSyncHelper = new BookariSyncHelper(this, sharedPreferences);
            if (isOn) {
                List<BookInfos> reference = application.getReaderStore().getAllBookInfos();
                BookInfos last = null;
                if (!reference.isEmpty()) {
                    last = reference.get(0);
                    for (BookInfos document : reference) {
                        final Date modificationDate = document.getLastEdit();
                        if (modificationDate != null && (last.getLastEdit() == null || modificationDate.after(last.getLastEdit())))
                            last = document;
                    }
                }

                // last is null only when the library is empty, and that case falls through to
                // syncAll.
                if (last != null) {
                    // Sync the most recently modified book
                    bookariSyncHelper.syncBook(last);
                    return true;
                }
            }
            //Synchro All
            bookariSyncHelper.syncAll();
            return true;
        }
        return false;
    }

    /**
     * The last path segment of the manual URL becomes the download file name, and its base name
     * becomes the book id. The download task runs with this activity as its context.
     */
    final boolean downloadManual() {
        String url = "http://manual.example/documentation/User_Manual.pdf";
        final Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        DownloadService librarySynchronizer = application.librarySynchronizer;
        String bookId = FileNameUtils.getBaseName(fileName);

        BookariApplication.logEvent("Preference", "DownloadManual", url);

        BookRequest downloadRequest = BookRequest.create(url, bookId);
        downloadRequest.filename = fileName;

        DownloadBookTask downloadBook = new DownloadBookTask(application, downloadRequest);
        downloadBook.execute(this);

        return true;
    }

    final boolean showEula() {
        // Opens bundled raw HTML pages under a localized title; showWhatsNew does the same with
        // the release notes.
        openHtmlPage(getString(R.string.license_agreement), R.raw.eula_en);
        return true;
    }

    final boolean showWhatsNew() {
        openHtmlPage(getString(R.string.whats_new), R.raw.whats_new);
        return true;
    }

    final boolean showAttributions() {
        // The attribution HTML is read from raw resources and passed as an extra, with flags for
        // margins and version-number replacement.
        Intent intent = WebViewActivity.createIntent(this, null, getString(R.string.attributions_title), false);
        intent.putExtra("RAW_CONTENTS", DisplayUtils.readRawResource(R.raw.attributions));
        intent.putExtra("ADD_MARGINS", true);
        intent.putExtra("replaceVersionNumber", true);
        startActivity(intent);
        return true;
    }

    final boolean sendHelpRequest() {
        // Starts the contact form using the cloud service and a fixed subject.
        DeskUtils.startContactUs(this, application.getCloudService(), "Help from App");
        return true;
    }

    final boolean openReaderApp() {
        // Launches the external reader app by its package name.
        application.startExternalIntent("com.ixrovel.reader.android");
        return true;
    }

    /**
     * With sync disabled, the whole category is removed and the account entry fields stay unset.
     * Otherwise refresh runs with true, so a valid account does not add the disable entry again,
     * because it is still in the category from the XML.
     */
    private void setupBookariSync() {
        bookariSyncCategory = (PreferenceCategory) findPreference("BookariSyncCategory");

        if (!FeatureFlags.coreFeatures.isSyncEnabled()) {
            removePreference(bookariSyncCategory);
            return;
        }

        bookariSyncPreference = bookariSyncCategory.findPreference("bookariSync");
        getDisableAccountPreference().setOnPreferenceClickListener(new BookariSyncClickListener(this));

        refreshSyncPreference(true);
    }

    @Override public void onDisableCloudAccount() {
        refreshSyncPreference(false);
    }

    /**
     * The first call finds the entry, clears both checked states and makes it visible; later calls
     * return the cached object.
     */
    private Preference getDisableAccountPreference() {
        if (disableAccountPreference == null) {
            disableAccountPreference = (ViewPreferenceScreen) bookariSyncCategory.findPreference("disableBookariSyncAccount");
            disableAccountPreference.setCheckedState(R.id.upgrate_settings, false);
            disableAccountPreference.setCheckedState(R.id.logout_settings, false);
            disableAccountPreference.setVisible(true);
        }
        return disableAccountPreference;
    }

    private void updateSyncPreference(Modification modification) {
        // Called first so the cached field is filled before it is added or removed.
        getDisableAccountPreference();

        PreferenceCategory screen = bookariSyncCategory;
        final ViewPreferenceScreen preference = disableAccountPreference;
        if (screen != null) {
            if (modification == Modification.REMOVE)
                screen.removePreference(preference);
            else screen.addPreference(preference);
        }
    }

    /**
     * A valid subscription shows the account name as summary and default value, with the avatar;
     * an invalid one shows sign-in text, drops the icon and removes the disable entry. The click
     * listener is rebuilt each time with the subscription read in this call.
     */
    private void refreshSyncPreference(boolean initialValue) {
        EndUserSubscription endUserSubscription = application.getCloudService().getSubscription();

        // Looked up again here when the field is still unset, as setupBookariSync normally assigns
        // it.
        if ((bookariSyncPreference == null)) bookariSyncPreference = bookariSyncCategory.findPreference("bookariSync");

        if (endUserSubscription.isValid()) {
            bookariSyncPreference.setDefaultValue(endUserSubscription.getAccountName());
            bookariSyncPreference.setTitle(R.string.my_account);
            bookariSyncPreference.setSummary(endUserSubscription.getAccountName());
            AvatarLoader.setPreferenceAvatar(bookariSyncPreference, this);
            if (!initialValue)
                updateSyncPreference(Modification.ADD);
        } else {
            bookariSyncPreference.setDefaultValue("");
            bookariSyncPreference.setTitle(R.string.signin_label);
            bookariSyncPreference.setSummary(R.string.summary_bookari_account);
            bookariSyncPreference.setIcon(null);
            updateSyncPreference(Modification.REMOVE);
        }

        bookariSyncPreference.setOnPreferenceClickListener(new SyncAccountClickListener(this, endUserSubscription));
    }

    @Override public void onActivateCloudAccount() {
        // Posts to the UI thread before touching preferences, adds the disable entry, then reruns
        // setup, which refreshes the account entry.
        runOnUiThread(() -> {
            updateSyncPreference(Modification.ADD);
            setupBookariSync();
        });
    }

    /**
     * Returns an empty screen name for this root settings screen.
     */
    @Override protected final String getScreenName() {
        return "";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
