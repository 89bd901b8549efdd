/*
 * Drives one data load in a fixed order. prepare, on the main thread, makes the dialog; load runs
 * the work and reports through the emitter; then handleProgress, handleError or handleComplete
 * update the dialog and tell the callback. host and progressDialog are the state shared between
 * these calls. The handle methods are final, so the dialog is always dismissed before onError or
 * onSuccess runs; subclasses can change only those two.
 */
package com.ixrovel.android.library.services;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.PostInitTasksManager;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.ObservableEmitter;

/**
 * Loads the library's data for a screen: opens (creates or migrates) the database and loads the
 * stores, off the main thread ({@link #load}); then tells its {@link Callback} on the main thread.
 * A database made by a newer app is refused ({@link Callback#onDatabaseError}).
 */
public class DataLoadingTask {

    /**
     * What the screen is told of the loading.
     */
    public interface Callback {
        /** The database can't be used: it needs an app that knows its version. */
        void onDatabaseError(int code, int minDatabaseVersion);

        void onDataLoaded();

        void onLoadFailed(Throwable exception);
    }

    /** Error code of a database made by a newer app. */
    static final int ERROR_DATABASE_TOO_NEW = 1;

    protected final BookariApplication app;
    private final Callback callback;
    /**
     * Set by prepare and used by handleProgress to show the dialog; null until prepare runs.
     */
    private ActivityWrapper host;
    /**
     * Null when prepare found no live activity, and again after dismissal, which turns any later
     * progress into a no-op.
     */
    private MaterialDialog progressDialog;

    /**
     * @param taskManager the manager running this loading for its screen
     */
    public DataLoadingTask(BookariApplication app, PostInitTasksManager taskManager, Callback callback) {
        this.app = app;
        this.callback = callback;
    }

    /** On the main thread, before the loading: makes the progress dialog shown while it lasts. */
    final void prepare(ActivityWrapper host) {
        this.host = host;
        Activity activity = host.getActivity();
        // A dialog is built only for an activity that exists and is not finishing; otherwise no
        // progress is shown.
        if (activity != null && !activity.isFinishing()) {
            progressDialog = DialogUtils.createProgressDialog(host, null, activity.getString(R.string.please_wait), true, false);
        }
    }

    /**
     * Off the main thread: opens the database and loads the data; completes the emitter when done.
     */
    public final void load(ActivityWrapper host, ObservableEmitter<String> emitter) {
        // One message is emitted before the loading starts, so the dialog shows its text while
        // libraryServices.load() blocks. If load throws, onComplete is never reached.
        emitter.onNext(host.getContext().getString(R.string.please_wait));
        app.libraryServices.load();
        emitter.onComplete();
    }

    /** On the main thread: a step of the loading (its message). */
    public final void handleProgress(String message) {
        if (progressDialog != null) {
            progressDialog.setContent(message);
            DialogUtils.show(host, progressDialog, false);
        }
    }

    public final void handleError(ActivityWrapper host, Throwable error) {
        dismissProgress();
        // Example: a database file at version 95 opened by an app at version 94 makes onDowngrade
        // throw DatabaseVersionException(95, 94). Handed in here, that error reaches the callback
        // as onDatabaseError(1, 95).
        if (error instanceof LibraryServices.DatabaseVersionException) {
            callback.onDatabaseError(ERROR_DATABASE_TOO_NEW, ((LibraryServices.DatabaseVersionException) error).databaseVersion);
        } else {
            onError(error);
        }
    }

    public final void handleComplete(ActivityWrapper host) {
        dismissProgress();
        onSuccess();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a handleProgress after the end does
        // nothing.
        progressDialog = null;
    }

    protected void onError(Throwable throwable) {
        callback.onLoadFailed(throwable);
    }

    protected void onSuccess() {
        callback.onDataLoaded();
    }
}
