/*
 * Serves as the common base for the app's screens. It applies the theme before creation and builds
 * the cloud sync objects once the application has initialized. When content is set, it wires up
 * the toolbar and the support action bar. On each resume it runs a fixed sequence: pending finish,
 * theme relaunch, license refresh, sync services, Dropbox sign-in completion, page tracking and
 * cover regeneration. Subclasses supply the page name and may override hooks such as getToolbarId,
 * getOptionsMenuRes, refreshDisplay and notifyRefreshBookById, most of which do nothing here.
 * Navigation closes an open drawer first and then brings target screens to the front without
 * animation. The static finishRequested flag is shared by every instance, and the application
 * reference is re-read on start, restart, resume and pause.
 */
package com.ixrovel.android.library.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dropbox.core.android.Auth;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.cloud.CloudLoginManager;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.explorer.FileExplorerActivityMultiSources;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.tasks.ImportTask;
import com.ixrovel.android.library.services.CloudStatusLoader;
import com.ixrovel.android.library.services.dropbox.DropboxManager;
import com.ixrovel.android.library.services.sync.SyncListener;
import com.ixrovel.android.library.view.Toolbar;
import com.ixrovel.android.license.LicenseManager;
import com.ixrovel.android.network.NoInternetDialog;
import com.ixrovel.android.prefs.activities.EditIxrovelSyncPreferences;
import com.ixrovel.android.prefs.activities.EditPreferences;
import com.ixrovel.android.store.connector.StoreConnector;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DateFormatUtils.ThemeStyle;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.DownloadReceiverBinder;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.view.CustomDrawerLayout;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.sync.CloudAccountListener;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.PerfTimer;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.util.network.NetworkUtils;
import com.ixrovel.utils.ImportCoverScheduleStrategy;


import java.util.Collections;
import java.util.concurrent.Callable;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;
import timber.log.Timber;

public abstract class MnoActivity extends MnoLifecycleActivity implements Toolbar.ToolbarListener, CloudAccountListener {

    protected ActionBar supportActionBar;

    protected android.support.v7.widget.Toolbar supportToolbar;

    protected SyncListener syncController;
    /**
     * The action bar
     */
    private Toolbar actionToolbar;

    /**
     * Screen kind given to the constructor; the no-argument constructor leaves it null.
     */
    protected final MnoActivityType activityType;

    /**
     * One-shot flag: setDocumentInfosDetailsOpened sets it, and onResume clears it after running
     * onAfterResume, so the hook fires once per details visit.
     */
    private boolean detailsOpened;

    /**
     * Created in onCreate, and postDelayed relies on it, so delayed posts only work after
     * onCreate.
     */
    private Handler mainHandler;

    @Nullable
    @BindView(R.id.drawer_layout)
    protected CustomDrawerLayout drawerLayout;

    protected CloudStatusLoader libraryServices;
    protected DropboxManager dropboxManager;

    protected CloudLoginManager cloudSyncManager;

    /**
     * Static, so every instance shares it: while it is true, each activity that resumes finishes
     * itself, and onCreate of any instance clears it.
     */
    public static boolean finishRequested = false;

    public MnoActivity() {
        this(null);
    }

    public MnoActivity(MnoActivityType type) {
        activityType = type;
    }

    @Override
    @TargetApi(21)
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be in place before super.onCreate so that views built during creation
        // pick it up. The same style is compared again in onResume to decide whether to relaunch.
        DateFormatUtils.applyTheme(this, getRelaunchState());
        super.onCreate(savedInstanceState);
        mainHandler = new Handler();
        // In this class these three fields are assigned only in this callback. Until it runs they
        // stay null, and code that reaches cloudSyncManager, such as synchronize or
        // openSyncSettings, depends on it having run.
        runAfterApplicationInitialized(() -> {
            libraryServices = new CloudStatusLoader(MnoActivity.this);
            syncController = createSyncController();
            cloudSyncManager = syncController.cloudLoginManager;
        });
        finishRequested = false;

        // Listens for the DOWNLOAD_BOOK_FAILED broadcast and shows its title, message and error
        // code in a dialog with a close button.
        addReceiverBinder(new DownloadReceiverBinder(this,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String failureTitle = intent.getStringExtra("FAILURE_TITLE");
                        String failureMessage = intent.getStringExtra("FAILURE_MESSAGE");
                        String failureCode = intent.getStringExtra("FAILURE_ERRCODE");
                        DialogBuilder.create(MnoActivity.this).setTitle(failureTitle)
                                .setMessage(failureMessage + " [ERR CODE: " + failureCode + "]")
                                .setNeutralButton(R.string.close_label, (dialog, whichButton) -> dialog.dismiss()).show();
                        // A missing BOOK_ID reads as 0, meaning there is no book to refresh. Any
                        // other id goes to notifyRefreshBookById, which subclasses override.
                        int bookId = intent.getIntExtra("BOOK_ID", 0);
                        if (bookId != 0) {
                            notifyRefreshBookById(bookId);
                        }
                    }
                }, new IntentFilter("DOWNLOAD_BOOK_FAILED"))
        );

        // Analytics is optional; when it is configured, any failure while reporting the start is
        // only logged, so creation still completes.
        if (application.analytics != null) {
            try {
                GoogleAnalytics.getInstance(application.analytics.context).reportActivityStart(this);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    public final CloudLoginManager getCloudSyncManager() {
        return cloudSyncManager;
    }

    /**
     * Override point for the sync controller; it receives this activity and its isFinishing check.
     */
    public SyncListener createSyncController() {
        return new SyncListener(this, this::isFinishing);
    }

    /**
     * Theme style applied in onCreate and checked by relaunchIfNeeded in onResume; subclasses can
     * override it to use another style.
     */
    public ThemeStyle getRelaunchState() {
        return DateFormatUtils.getDefaultThemeStyle();
    }

    @Override
    public void onDestroy() {
        // Exceptions from the superclass teardown are reported to crash reports and swallowed
        // rather than rethrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            CrashReports.report(e, Collections.emptyMap());
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            CrashReports.report(e, Collections.emptyMap());
        }
        // The application reference is re-read here and in onRestart, onResume and onPause, and
        // paused is cleared on every return to the foreground.
        application = (BookariApplication) getApplication();
        paused = false;
        supportActionBar = getSupportActionBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The stop is reported only when analytics is set; errors are logged and dropped.
        if (application.analytics == null) {
            return;
        }
        try {
            GoogleAnalytics.getInstance(application.analytics.context).reportActivityStop(this);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        application = (BookariApplication) getApplication();
        paused = false;
    }

    public void restart() {
        DisplayUtils.restart(this);
    }

    public void restart(Intent intent) {
        DisplayUtils.restart(this, intent);
    }

    @Override
    public void setContentView(int viewId) {
        super.setContentView(viewId);
        // The toolbar listener and menu are attached only when the subclass gives a nonzero
        // container id and a Toolbar is found there.
        boolean hasToolbar = getToolbarContainerId() != 0 && getToolbar() != null;
        if (hasToolbar) {
            Toolbar toolbar = getToolbar();
            toolbar.setOnToolbarListener(this);
            if (getToolbarMenuRes() != 0) {
                getMenuInflater().inflate(getToolbarMenuRes(), toolbar);
            }
        }
        setupSupportToolbar();
        // ButterKnife binds last so that the new layout's views, such as the optional drawer,
        // exist when they are looked up.
        ButterKnife.bind(this);
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Both hide and show check the current state, so repeated calls change nothing.
        if (actionBar != null && actionBar.isShowing()) {
            actionBar.hide();
        }
    }

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }
    }

    public android.support.v7.widget.Toolbar setupSupportToolbar() {
        int toolbarId = getToolbarId();
        // An id of -1 skips setup. Once a toolbar is found it is cached and later calls return it
        // unchanged. If no view has the id, the method returns null and tries again on the next
        // call.
        if (toolbarId != -1 && supportToolbar == null) {
            supportToolbar = (android.support.v7.widget.Toolbar) findViewById(toolbarId);
            if (supportToolbar != null) {
                supportToolbar.setNavigationIcon(getNavigationIconRes());

                setSupportActionBar(supportToolbar);
            }
        }


        return supportToolbar;
    }

    public int getNavigationIconRes() {
        return ViewUtils.getResourceIdFromAttr(this, R.attr.reader_actionbar_logo);
    }

    protected final android.support.v7.widget.Toolbar getSupportToolbar() {
        return supportToolbar;
    }

    public int getOptionsMenuRes() {
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always returns true so the menu is shown; inflation and tinting happen only when
        // getOptionsMenuRes gives a nonzero resource.
        super.onCreateOptionsMenu(menu);
        int optionsMenuRes = getOptionsMenuRes();
        if (optionsMenuRes != 0) {
            getMenuInflater().inflate(optionsMenuRes, menu);
            onCreateActionBarMenu(menu);
        }

        return true;
    }

    public void onCreateActionBarMenu(Menu menu) {
        // Tints the menu with the color from the theme's actionBarMenuColor attribute; a subclass
        // override replaces this tinting.
        ViewUtils.tintMenu(menu, ViewUtils.getColorFromAttr(this, R.attr.actionBarMenuColor));
    }

    @Override
    public void onResume() {
        // As in onStart, failures in the superclass resume are reported and swallowed so the rest
        // of the method still runs.
        try {
            super.onResume();
        } catch (Exception e) {
            CrashReports.report(e, Collections.emptyMap());
        }
        application = (BookariApplication) getApplication();
        paused = false;

        // The resume work waits for application initialization and then runs in a fixed order;
        // each split marks the time taken by the step before it.
        runAfterApplicationInitialized(() -> {
            PerfTimer perfTimer = new PerfTimer("MnoActivity", "onResume " + getPageName());
            perfTimer.split("super.onResume");

            // finish does not end this callback, so the remaining steps still run for the
            // finishing activity.
            if (finishRequested) {
                finish();
                perfTimer.split("finish");
            }
            // When the theme changed and the activity relaunches, every later step, including
            // tracking and the cover flush, is skipped for this resume.
            if (DateFormatUtils.relaunchIfNeeded(this, getRelaunchState())) {
                return;
            }
            if (getLicenseManager() != null) {
                getLicenseManager().refreshIfStale();
            }
            perfTimer.split("relaunchCheckIfNeeded");

            application.checkSyncServices();

            perfTimer.split("application.onResume");

            if (getLibraryComponent() != null && getLibraryComponent().getServicesBridge() != null) {
                DropboxManager dropboxManager = getLibraryComponent().getServicesBridge();
                // Completes a pending Dropbox sign-in. If no token is stored yet, the one returned
                // by the Dropbox auth flow is saved under ACCESS_TOKEN and used to start the
                // client. The pending flag is cleared whether or not a token arrived, so the check
                // runs once per attempt. The Dropbox tab opens only when the manager reports it is
                // linked.
                if (dropboxManager.syncPending) {
                    if (dropboxManager.getAccessToken() == null) {
                        String accessToken = Auth.getOAuth2Token();
                        if (accessToken != null) {
                            dropboxManager.getPreferences().edit().putString("ACCESS_TOKEN", accessToken).apply();
                            dropboxManager.initClient(accessToken);
                        }
                    }

                    dropboxManager.syncPending = false;
                    if (dropboxManager.linked) {
                        gotoDropboxExplorer();
                    }
                }
            }
            perfTimer.split("getDropboxManager.onResume");

            trackPageView(getPageName());
            perfTimer.split("trackPageView");

            perfTimer.split("storeConnector.sendHistoryIfNeeded");

            perfTimer.finish();

            initFacebookSdk();

            // Null until the post-initialization callback in onCreate has run.
            if (cloudSyncManager != null) {
                cloudSyncManager.resume();
            }

            dispatchResume();

            flushCoversIfNeeded();

            if (detailsOpened) {
                onAfterResume();
                detailsOpened = false;
            }
        });
    }

    public void setDocumentInfosDetailsOpened() {
        detailsOpened = true;
    }

    protected void onAfterResume() {
    }

    public void flushCoversIfNeeded() {
        // The pending flag is one-shot (the settings' regenerate covers sets it): the first step
        // runs on a background thread and makes the books' covers again from their files, the
        // completion runs on the main thread, the flag is then turned off and the display
        // refreshed. The subscription is tied to the activity lifecycle.
        if (application.isCoverRegenerationPending()) {
            Observable.defer((Callable<ObservableSource<Boolean>>) () -> {
                for (BookInfos book : application.getReaderStore().getAllBookInfos()) {
                    application.librarySynchronizer.extractCover(book);
                }
                // Glide's disk cache is cleared here on the io thread, because it may not be
                // cleared on the main thread; its memory cache is cleared in the success handler
                // on the main thread.
                Glide.get(application).clearDiskCache();
                return Observable.just(true);
            }).compose(RxLifecycleAndroid.bindActivity(lifecycleSubject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> {
                        Glide.get(application).clearMemory();
                        application.setCoverRegenerationPending(false);
                        refreshDisplay();
                    }, error -> {
                        Timber.e(error);
                        // On failure the flag is still turned off, so a failing regeneration is
                        // not retried on every resume, and the display is not refreshed.
                        application.setCoverRegenerationPending(false);
                    });
        }
    }

    /**
     * Hook called after covers have been regenerated; it does nothing here.
     */
    public void refreshDisplay() {
    }

    /**
     * Resumes through the superclass only. It skips this class's resume sequence (no tracking,
     * relaunch check, sync or cover flush) and leaves paused as it was; only the Facebook SDK is
     * started.
     */
    protected final void resumeWithoutTracking() {
        try {
            super.onResume();
        } catch (Exception e) {
            CrashReports.report(e, Collections.emptyMap());
        }
        initFacebookSdk();
    }

    private void initFacebookSdk() {
        // Initializes the Facebook SDK and activates app events at most once per process; later
        // calls see the SDK initialized and do nothing.
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(getApplication(), getString(R.string.facebook_application_id));
        }
    }

    public final Toolbar getToolbar() {
        // Looked up lazily and cached. A null result is not cached, so later calls look again.
        if (actionToolbar == null) {
            actionToolbar = findTypedView(Toolbar.class, getToolbarContainerId());
        }
        return actionToolbar;
    }

    public final <T extends View> T findTypedView(Class<T> clazz, int id) {
        // Returns null both when no view has the id, since casting null succeeds, and when the
        // view is of another type; the second case is also logged.
        View view = findViewById(id);
        try {
            return clazz.cast(view);
        } catch (ClassCastException e) {
            Log.e(MnoActivity.class.getSimpleName(), "" + e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        application = (BookariApplication) getApplication();
        dispatchPause();
    }

    /**
     * True from onPause until the next onStart, onRestart or onResume.
     */
    boolean paused;

    public int getToolbarContainerId() {
        return 0;
    }

    public int getToolbarMenuRes() {
        return 0;
    }

    public void launchUniqueIntent(Intent intent) {
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
        // new one. The no-animation flag together with overridePendingTransition(0, 0) suppresses
        // the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public <T extends Activity> void launchUniqueActivity(Class<T> clazz) {
        launchUniqueIntent(new Intent(this, clazz));
    }

    public void showWifiActivationAlert() {
        NoInternetDialog.showNoInternetDialog(this);
    }

    public void gotoAdobeTests(View view) {
        // Opens the test page in the in-app web view when online; otherwise it shows the
        // no-internet dialog.
        if (NetworkUtils.instance.isConnected()) {
            Intent intent = WebViewActivity.createIntent(this, getString(R.string.adobe_test_url),
                    getString(R.string.adobe_test), false);
            intent.putExtra("INTERNAL_WEBCLIENT", true);
            startActivity(intent);
        } else {
            showWifiActivationAlert();
        }
    }

    public static boolean isNetworkConnected() {
        return NetworkUtils.instance.isConnected();
    }

    /**
     * Returns whether the network is connected and the cloud account is valid.
     */
    public final boolean isCloudReady() {
        // isAccountValid is checked only when the network is connected. It reads through
        // getLibraryComponent, so application and its library services must already be set.
        return isNetworkConnected() && isAccountValid();
    }

    private boolean isAccountValid() {
        return getLibraryComponent().getCloudService().getAccount().isValid();
    }

    public void avatarClicked() {
        runAfterDrawerClose(this::openSyncSettings);
    }

    protected final void openSyncSettings() {
        // Three outcomes: offline shows the no-internet dialog, a valid account opens the sync
        // settings, and otherwise the cloud login starts, which needs cloudSyncManager to be set.
        if (isNetworkConnected()) {
            if (isAccountValid()) {
                startActivity(new Intent(this, EditIxrovelSyncPreferences.class));
            } else {
                cloudSyncManager.login(this);
            }
        } else {
            showWifiActivationAlert();
        }
    }

    protected final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    protected final void runAfterDrawerClose(Runnable runnable) {
        // With the drawer open and animations on, the action is queued until the drawer is idle,
        // so it runs after the close animation. With animations off, it runs at once and the
        // drawer closes without animation. With no drawer, or a closed one, it runs immediately.
        if (drawerLayout != null && isDrawerOpen()) {
            if (!DateFormatUtils.isAnimationDisabled()) {
                drawerLayout.runWhenIdle(runnable);
            } else {
                RunnableUtils.run(runnable);
            }
            drawerLayout.closeDrawer(Gravity.START, !DateFormatUtils.isAnimationDisabled());
        } else {
            RunnableUtils.run(runnable);
        }
    }


    public void gotoBookstore() {
        // Runs a separate action object for the bookstore, like gotoCatalogs, once the drawer has
        // closed.
        runAfterDrawerClose(new GoToBookstoreAction(this));
    }

    public void gotoCatalogs() {
        runAfterDrawerClose(new GoToCatalogsAction(this));
    }

    public void gotoHome() {
        Log.i(MnoActivity.class.getSimpleName(), "gotoHome");
        launchUniqueActivity(HomeActivity.class);
    }

    public void gotoLibrary() {
        Log.i(MnoActivity.class.getSimpleName(), "gotoLibrary");
        launchUniqueActivity(LibraryActivity.class);
    }

    public void gotoNotebook() {
        Log.i(MnoActivity.class.getSimpleName(), "gotoNotebook");
        launchUniqueActivity(NotebookActivity.class);
    }

    public void gotoSettings() {
        Log.i(MnoActivity.class.getSimpleName(), "gotoSettings");
        launchUniqueActivity(EditPreferences.class);
    }

    public void gotoHelp() {
        Log.i(MnoActivity.class.getSimpleName(), "gotoHelp");
        launchUniqueActivity(EditPreferences.class);
    }

    public void gotoMyAccount() {
        Log.i(MnoActivity.class.getSimpleName(), "gotoMyAccount");
        launchUniqueActivity(EditIxrovelSyncPreferences.class);
    }

    public void gotoDropboxExplorerIfPossible() {
        // Builds a new DropboxManager on each call and replaces the field; the manager decides how
        // the explorer is opened.
        dropboxManager = new DropboxManager(MnoActivity.this);
        dropboxManager.openExplorer(MnoActivity.this);
    }

    public void gotoDropboxExplorer() {
        Intent intent = new Intent(this, FileExplorerActivityMultiSources.class);
        // The "tab" extra opens the multi-source explorer on its Dropbox tab.
        intent.putExtra("tab", "dropbox");
        launchUniqueIntent(intent);
    }

    public void gotoExplorer() {
        // Without storage access, an import task runs first, carrying the open-explorer action;
        // with access, the explorer opens directly.
        if (!StorageUtils.hasStorageAccess(this)) {
            new ImportTask(new OpenExplorerAction(this), this).start();
        } else {
            launchUniqueActivity(FileExplorerActivityMultiSources.class);
        }
    }

    public final BookariApplication getApplicationInstance() {
        return application;
    }

    public final LibraryComponent getLibraryComponent() {
        // Null while application is not yet set.
        if (application == null) {
            return null;
        }
        return application.libraryServices;
    }

    public abstract String getPageName();

    public void trackPageView(String pageName) {
        application.trackPageView(pageName);
    }

    public void trackEvent(String category, String action, String label, int value) {
        application.logEventWithValue(category, action, label, value);
    }

    public void trackEvent(String category, String action, String label) {
        BookariApplication.logEvent(category, action, label);
    }

    @Override
    public void onActivateCloudAccount() {
    }

    @Override
    public void onDisableCloudAccount() {
    }

    public int getToolbarId() {
        return R.id.toolbar_actionbar;
    }

    public final SharedPreferences getSharedPreferences() {
        return application.getAppPreferences();
    }

    public final ImportCoverScheduleStrategy getCoverScheduleStrategy() {
        return application.getCoverImportStrategy();
    }

    public void showToast(int msgId) {
        showToast(getString(msgId), Toast.LENGTH_LONG);
    }

    public void showToast(int msgId, int length) {
        showToast(getString(msgId), length);
    }

    public void showToast(String msg, int length) {
        // Posted to the UI thread so it can be called from any thread; the int-only overload uses
        // a long toast.
        runOnUiThread(new ToastShower(this, msg, length));
    }

    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public void notifyRefreshBookById(int bookId) {
    }

    public void onCheckedApplicationValidity() {
    }

    /**
     * Opens the last saved tab.
     */
    public final void openLastTab() {
        MnoActivityType currentTab = getLastTabType();


        // Any type not listed here, as well as every fallback from getLastTabType, opens the
        // library.
        switch (currentTab) {
            case Home:
                gotoHome();
                break;
            case Library:
                gotoLibrary();
                break;
            case Note:
                gotoNotebook();
                break;
            case WebStore:
                gotoBookstore();
                break;
            case Catalogs:
                gotoCatalogs();
                break;
            default:
                gotoLibrary();
        }
    }

    private MnoActivityType getLastTabType() {
        MnoActivityType currentTab = MnoActivityType.Library;
        try {
            // A missing preference gives Library. An unknown stored name makes valueOf throw,
            // which is logged and also leaves Library.
            currentTab = MnoActivityType.valueOf(application.getAppPreferences().getString(TabbedActivity.LAST_TAB_KEY, currentTab.name()));
        } catch (Exception e) {
            Log.e(MnoActivity.class.getSimpleName(), "Cannot restore last tab activity: " + e.getMessage());
        }

        // WebStore and Catalogs fall back to Library when offline or when the license strategy is
        // off; for example, a saved "Catalogs" with no network opens the library.
        if ((currentTab == MnoActivityType.WebStore || currentTab == MnoActivityType.Catalogs) &&
                (!isNetworkConnected() || !application.licenseManager.isStrategyEnabled())) {
            currentTab = MnoActivityType.Library;
        }
        return currentTab;
    }

    protected final LicenseManager getLicenseManager() {
        return application.licenseManager;
    }

    public final StoreConnector getStoreConnector() {
        // Reaches through the license manager's strategy, so application and its licenseManager
        // must be set.
        return getLicenseManager().strategy.getStoreConnector();
    }

    public final CloudStatusLoader getLibraryServices() {
        return libraryServices;
    }

    public final void synchronizeCloud() {
        // Syncs only the cloud service, without forcing, on the UI thread.
        runOnUiThread(() -> cloudSyncManager.synchronize(Collections.singleton(SyncServiceType.BOOKARI_CLOUD), false));
    }

    public final void synchronize() {
        synchronize(false);
    }

    public final void synchronize(boolean force) {
        // Syncs every service in the manager's config, with force passed through unchanged.
        runOnUiThread(() -> cloudSyncManager.synchronize(cloudSyncManager.config.getSyncServices(), force));
    }

    public void onLoadingDataFinished() {
    }

    public void notifyGlobalProgress(double value, boolean forceAnimation) {
        MaterialProgressBar globalProgress = (MaterialProgressBar) findViewById(R.id.global_sync_progress);

        // The bar is visible only while forceAnimation is true.
        ViewUtils.setVisible(globalProgress, forceAnimation);

        // Progress is value times ten truncated to an int, so 4.56 becomes 45.
        ViewUtils.setProgress(globalProgress, (int) (value * 10));

        BaseGlobalNavigationView globalNavigationView = getGlobalNavigationView();

        if (globalNavigationView != null) {
            // The navigation view's refresh icon follows the same forceAnimation flag.
            globalNavigationView.updateRefreshIcon(forceAnimation);
        }
    }

    @Nullable
    public BaseGlobalNavigationView getGlobalNavigationView() {
        // No global navigation view here; subclasses that have one return it so
        // notifyGlobalProgress can update its icon.
        return null;
    }

    @Override
    public boolean onToolbarItemSelected(MenuItem item) {
        // Returns false, leaving toolbar items unhandled unless a subclass overrides it.
        return false;
    }

    /** A cover was drawn for the first time on a screen (start-up timing). */
    public static void notifyCoverLoaded() {
        Log.d(MnoActivity.class.getSimpleName(), "first cover loaded");
    }

    /**
     * Shows the showcase step that waits for its view to be laid out, if one is pending. This
     * edition queues no showcase step, so there is none to show.
     */
    public static void showPendingShowcase() {
    }

    public static boolean isDemoMode() {
        // Always returns false.
        DateFormatUtils.isAnimationDisabled();
        return false;
    }
}
