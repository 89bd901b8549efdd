/*
 * Starts cloud syncs from the settings. One book goes through a fresh BookSynchronizer built from
 * the application's services; the whole library goes through the background sync service.
 */
package com.ixrovel.android.library.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.sync.BookSynchronizer;

import java.util.Collections;

/**
 * The settings' "synchronise with the cloud" switch: syncs one book, or the whole library.
 */
public final class BookariSyncHelper {
    /** The switch's preference. */
    public static final String PREF_KEY = "activityStreamsReadActivity";

    private final Context context;
    private final SharedPreferences preferences;

    public BookariSyncHelper(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /** Marks the book to be synced and starts a sync. */
    public void syncBook(BookInfos book) {
        BookariApplication app = BookariApplication.getInstance();
        // A new synchronizer is built on each call from the application's cloud service, book
        // collection and reader store. The collection is cast to BookCollection, so it must be
        // one.
        new BookSynchronizer(context, app.getCloudService(), (BookCollection) app.libraryServices.getBookCollection(),
                app.getReaderStore(), false, false).onSync(Collections.singleton(book));
    }

    /** Starts a sync of the whole library. */
    public void syncAll() {
        // Only the Bookari cloud service type is requested, as a one-element set.
        BackgroundSyncService.startSync(context, Collections.singleton(SyncServiceType.BOOKARI_CLOUD));
    }
}
