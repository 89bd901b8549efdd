/*
 * Base of the drawer tabs. onCreate sets the optional layout and title, then binds the drawer.
 * Each resume marks the tab as last shown, shows the next due popup and refreshes the drawer
 * counts, after the app's data is loaded. Sync changes come in through TabbedSyncListener and
 * reach the hook methods that subclasses override: getDocumentType, refreshFragment and
 * refreshDataFromService. Drawer actions such as contacts and the night theme are handled here.
 */
package com.ixrovel.android.library.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.hw.cookie.common.data.CountedItem;
import com.hw.cookie.document.model.DocumentType;
import com.ixrovel.android.home.PendingContactsActivity;
import com.ixrovel.android.library.services.sync.SyncListener;
import com.ixrovel.android.popups.PopupController;
import com.ixrovel.android.library.services.sync.TabbedSyncListener;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.sync.SyncUrls;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import logging.core.Logger;

/**
 * A tab of the app (home, library, notebook, bookstore, catalogues): a screen with the global
 * navigation drawer, remembered as the last tab when shown, and refreshed when a sync changes
 * its documents.
 */
public abstract class TabbedActivity extends MnoActivity {
    /** Preference key of the last tab shown (a {@link MnoActivityType} name). */
    public static final String LAST_TAB_KEY = "lastTab";
    /** Default-preferences key of the night theme (read by DateFormatUtils). */
    static final String NIGHT_MODE_KEY = "nightMode";

    /**
     * Null for tabs without a drawer; every drawer call below checks it first.
     */
    @Nullable
    GlobalNavigationView navigationView;

    /** The pending contact requests, shown on the drawer's contacts item (asked of the cloud). */
    final CountedItem counter = () -> getLibraryComponent().getCloudShareService().getPendingContactsCount();

    protected TabbedActivity(MnoActivityType type) {
        super(type);
    }

    /** Sets the tab's layout and title (when the tab names them). */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tab that returns 0 builds its content itself, and its navigationView must then be set
        // before initDrawer runs here.
        if (getLayoutRes() != 0) {
            setContentView(getLayoutRes());
        }
        if (getTitleRes() != 0) {
            setTitle(getTitleRes());
        }
        initDrawer();
    }

    /**
     * Sets up the tab's drawers once its layout is set: the drawer's items reach this tab, and its
     * theme item shows the theme a tap switches to.
     */
    protected void initDrawer() {
        if (navigationView != null) {
            // Binds the drawer's own views before it is given this tab as its action client and
            // the current theme.
            ButterKnife.bind(navigationView);
            navigationView.setNavigationActionClient(this);
            navigationView.setNightMode(DateFormatUtils.isNightMode());
        }
    }

    /**
     * A view of the tab was clicked.
     *
     * @return whether the click was handled
     */
    protected boolean handleClick(int viewId) {
        return false;
    }

    /** @return the layout of the tab; 0 when the tab sets its content itself */
    protected int getLayoutRes() {
        return 0;
    }

    /** @return the title of the tab; 0 for none */
    protected int getTitleRes() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action client is set again on every resume, not only in initDrawer.
        if (navigationView != null) {
            navigationView.setNavigationActionClient(this);
        }
        // Deferred because the stored tab, the popups and the counts need the app's loaded data
        // and preferences.
        runAfterApplicationInitialized(() -> {
            // Only a tab with a type is stored as the last tab.
            if (activityType != null) {
                getSharedPreferences().edit().putString(LAST_TAB_KEY, activityType.name()).apply();
            }
            // What's new, update, marketing and tips popups: the first one due.
            new PopupController(application, this).showNextPopup();
            refreshNavDrawerInfos();
        });
    }

    @Override
    public SyncListener createSyncController() {
        return new TabbedSyncListener(this);
    }

    /** @return the type of the documents this tab shows (refreshed after a sync changed them) */
    public DocumentType getDocumentType() {
        // BOOK unless a subclass overrides it; notifyDataSetChanged passes its name as the action.
        return DocumentType.BOOK;
    }

    /** Shows again the documents of the tab after a sync changed them. */
    public void refreshFragment() {
    }

    /** Lists again the documents of the tab (one of them changed). */
    public void notifyDataSetChanged() {
        // Redraws first, then asks for fresh data for the tab's document type, for example "BOOK",
        // with dataChanged set to true.
        refreshDisplay();
        refreshDataFromService(getDocumentType().name(), true);
    }

    /**
     * The documents of a type (a {@link DocumentType} name) changed behind the tab: the tab shows
     * them again.
     */
    protected void refreshDataFromService(String action, boolean dataChanged) {
    }

    /** Runs the tab's refresh after a change of its documents, once the app's data is loaded. */
    protected final void handleServiceRefresh(String action, Runnable refresh) {
        Logger.debug("refresh from service: " + action);
        // The refresh is queued until the app is initialized, so an early sync change does not
        // touch data that is not loaded.
        runAfterApplicationInitialized(refresh);
    }

    /** A request to the cloud failed (called from any thread). */
    protected final void notifyCloudErrorConnection(String url, Exception e) {
        // Only logs, so it is safe off the main thread; the user message is
        // displayCloudErrorConnection.
        Logger.warn("Cloud connection failed: " + url, e);
    }

    /** Tells the user that the cloud can't be reached. */
    public final void displayCloudErrorConnection() {
        DateFormatUtils.showMessage(this, getString(R.string.error_connection_failed));
    }

    /** The drawer's contacts item: the pending contact requests (the cloud's feed, signed for the account). */
    public void contactsClicked() {
        CloudService cloud = getLibraryComponent().getCloudService();
        // The cloud service is read now, but the signed URL and the screen are made only after the
        // drawer closes.
        runAfterDrawerClose(() -> launchUniqueIntent(PendingContactsActivity.createPendingContactsIntent(this,
                new CloudApi(cloud.getSubscription().getAccountUuid(), cloud).generateUrl(SyncUrls.pendingContactsUrl(0)))));
    }

    /** The drawer's theme item: switches between the day and night themes (the screen is made again). */
    public void toggleNightMode() {
        // Writes the opposite of the current theme first, so the refresh and the relaunch that
        // follow see the switched value.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(NIGHT_MODE_KEY, !DateFormatUtils.isNightMode()).apply();
        DateFormatUtils.refresh();
        DateFormatUtils.relaunchIfNeeded(this, getRelaunchState());
    }

    /** Updates the drawer's counts (books, notes, contact requests) when shown and after a sync. */
    @SuppressWarnings("unchecked")
    public void refreshNavDrawerInfos() {
        if (navigationView != null) {
            navigationView.setNavigationActionClient(this);
            // The book and note counts are read synchronously on the calling thread.
            navigationView.updateHeaderInfos(getLibraryComponent().getBookInfosLookup().getAllBookInfos().size(),
                    getLibraryComponent().getAnnotationManager().getAnnotations().size());
            // The contacts count loads on the io scheduler and is delivered on the main thread.
            // The subscription ends with the lifecycle binding, and failures are only logged,
            // leaving the old count shown.
            Observable.defer((Callable<ObservableSource<Integer>>) new LoadCountCallable(this))
                    .compose(this.<Integer>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(count -> navigationView.updateContactRequestsCount(count), Logger::error);
        }
    }

    /** @return whether the cloud can be used: a network and a valid account */
    public final boolean checkCloudConnection() {
        // Delegates to isCloudReady.
        return isCloudReady();
    }
}
