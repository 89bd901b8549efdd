/*
 * Answers another app's download request. If needed, it first brings the app up the way a launch
 * screen would. It then checks the licence, loads the app's data, and finally starts one
 * DownloadBookApiTask per URL on the main thread. Tasks are kept in a list so a cancel action can
 * stop them all. The service is its own ActivityWrapper with no screen: dialogs are ignored, and
 * bindToLifecycle ties the tasks' Rx work to the service's lifetime through the stopped subject.
 */
package com.ixrovel.api;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixrovel.android.library.AppInitializer;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.PostInitTasksManager;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.api.internal.DownloadBookApiTask;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads books into a folder for another app (action DOWNLOAD_BOOK, extras
 * DOWNLOAD_BOOK_FOLDER and DOWNLOAD_BOOKS_URLS), reporting by broadcasts (DownloadBookApiTask); with
 * a blocked licence (and no OEM key) it downloads nothing and broadcasts an ERROR;
 * action CANCEL_DOWNLOAD_BOOOK_ACTION stops waiting for the downloads.
 */
public class DownloadBookService extends Service implements ActivityWrapper {
    /**
     * Emits once in onDestroy; everything bound through bindToLifecycle ends then.
     */
    private final PublishSubject<Boolean> stopped = PublishSubject.create();
    /**
     * Tasks started by every DOWNLOAD_BOOK command since the last cancel; touched only on the main
     * thread, in onStartCommand and in the posted runnable.
     */
    private final List<DownloadBookApiTask> tasks = new ArrayList<>();

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent counts as no action: nothing happens and START_NOT_STICKY is returned.
        final String action = intent == null ? null : intent.getAction();
        if ("DOWNLOAD_BOOK".equals(action)) {
            final String folder = intent.getStringExtra("DOWNLOAD_BOOK_FOLDER");
            final List<String> urls = intent.getStringArrayListExtra("DOWNLOAD_BOOKS_URLS");
            final BookariApplication app = (BookariApplication) getApplication();
            // Made before the checks because both the data loading and the main-thread runnable go
            // through it.
            final PostInitTasksManager initializer = new PostInitTasksManager(app, this);
            if (app.libraryServices == null) {
                // Started cold by another app: initializes the app (its stored licence read) as a first screen does.
                new AppInitializer(app, null).run();
            }
            if (!app.hasOemLicenseKey()) {
                // A blocked licence without OEM key stops here, as at the launcher: the caller hears it by the API's error.
                sendBroadcast(new Intent("com.ixrovel.android.reader.api.ERROR")
                        .putExtra("DRM_ERROR_MESSAGE", getString(R.string.invalid_preinstalled_application, "German")));
                // Returns before any task exists, so tasks stays empty and a later cancel finds
                // nothing to stop.
                return START_NOT_STICKY;
            }
            if (!app.isSyncReady()) {
                // Then loads the app's data as a first screen does.
                initializer.start();
            }
            // Posted through the initializer, so the tasks start on the main thread after its
            // work. A null URL list starts nothing; each URL gets a request with no second value
            // and the same folder.
            initializer.runOnMainThread(() -> {
                if (urls != null) {
                    for (final String url : urls) {
                        final DownloadBookApiTask task = new DownloadBookApiTask(app, BookRequest.create(url, null), folder);
                        tasks.add(task);
                        task.execute(this);
                    }
                }
            });
        } else if ("CANCEL_DOWNLOAD_BOOOK_ACTION".equals(action)) {
            // Cancels every task the service started, then forgets them; tasks added after this by
            // a pending runnable are not touched.
            for (final DownloadBookApiTask task : tasks) {
                task.cancel();
            }
            tasks.clear();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Signals the end before the service is torn down, so bound work stops while the service
        // still exists.
        stopped.onNext(Boolean.TRUE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * @return null: a service has no screen
     */
    @Override
    public Activity getActivity() {
        return null;
    }

    /**
     * No window to show dialogs in, so adding or removing one does nothing.
     */
    @Override
    public void addDialog(final Dialog dialog) {
    }

    @Override
    public void removeDialog(final Dialog dialog) {
    }

    /**
     * The downloads run until the service is destroyed.
     */
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(stopped);
    }
}
