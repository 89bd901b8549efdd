/*
 * Coordinates the work that follows start-up for one host activity. start() builds a LoadDataTask
 * whose completion step is the licence check, schedules its preparation on the main thread, and
 * runs the load on an IO thread. Progress, errors and completion come back to the load task on the
 * main thread. As the loader's callback, the manager answers database errors, finished loads and
 * failed updates with dialogs or a DataLoadedTask. LicenceCheckTask reads and writes its
 * licenceChecked flag, licenceChecker and host fields, and the inner listener handles the
 * invalid-app dialog buttons.
 */
package com.ixrovel.android.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.DataLoadingTask;
import com.ixrovel.android.library.services.PrepareDataLoadingTask;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.license.LicenseCallback;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.RunnableUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PostInitTasksManager implements DataLoadingTask.Callback {
    public final BookariApplication app;
    final ActivityWrapper taskHost;
    final Activity activity;
    public DataLoadingTask loadTask;

    /**
     * Holds tasks deferred by runOnMainThread. Access is guarded by synchronizing on the list
     * itself.
     */
    final List<Runnable> pendingTasks = new ArrayList<>();
    boolean licenceChecked = false;
    public LicenseCallback licenceChecker;
    /**
     * The caller may pass this flag in to share it. runOnMainThread runs a task at once only while
     * the flag is false.
     */
    private final AtomicBoolean mainThreadReady;
    private final Handler handler;

    public PostInitTasksManager(BookariApplication app, ActivityWrapper taskHost) {
        this(app, taskHost, new AtomicBoolean());
    }

    public PostInitTasksManager(BookariApplication app, ActivityWrapper taskHost, AtomicBoolean mainThreadReady) {
        this.app = app;
        this.taskHost = taskHost;
        this.activity = taskHost.getActivity();
        this.mainThreadReady = mainThreadReady;
        // new Handler() binds to the looper of the constructing thread. The manager must therefore
        // be created on a thread that has a looper; onDataLoaded posts to this handler.
        this.handler = new Handler();
    }

    public final void runOnMainThread(Runnable runnable) {
        // A task runs at once only when the application reports sync ready and the flag is false.
        // Otherwise it is queued: for example, with sync ready but the flag set, the task waits in
        // pendingTasks.
        if (app.isSyncReady() && !mainThreadReady.get()) {
            RunnableUtils.run(runnable);
        } else {
            synchronized (pendingTasks) {
                pendingTasks.add(runnable);
            }
        }
    }

    public final void start() {
        // This object is passed both as manager and as callback. The licence check becomes the
        // completion hook that LoadDataTask runs on success and on error.
        final DataLoadingTask loadTask = new LoadDataTask(app, this, this, new LicenceCheckTask(this));
        this.loadTask = loadTask;

        final ActivityWrapper host = taskHost;
        final PrepareDataLoadingTask handler = new PrepareDataLoadingTask(loadTask, host);

        // Preparation is scheduled on the main thread separately from the IO subscription set up
        // below.
        AndroidSchedulers.mainThread().scheduleDirect(handler);
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override public final void subscribe(ObservableEmitter<String> e) throws Exception {
                // The load pushes progress strings to the emitter. It runs on an IO thread because
                // of subscribeOn below.
                loadTask.load(host, e);
            }
        });

        LifecycleTransformer lifecycleProvider = host.bindToLifecycle();
        if (lifecycleProvider != null) {
            observable.compose(lifecycleProvider);
        }
        // Each event is handed to the load task on the main thread: progress strings, then at most
        // one of error or completion.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override public final void accept(String patch) {
                        loadTask.handleProgress(patch);
                    }
                }, new Consumer<Throwable>() {
                    @Override public final void accept(Throwable error) {
                        loadTask.handleError(host, error);
                    }
                }, new Action() {
                    @Override public final void run() {
                        loadTask.handleComplete(host);
                    }
                });
    }

    @Override public final void onDatabaseError(int code, int minDatabaseVersion) {
        ActivityWrapper activityWrapper = taskHost;
        String string = activity.getString(R.string.error);
        // The code and minimum version become strings for the format arguments. The third argument
        // is a fixed language name.
        String string2 = activity.getString(R.string.error_database, "" + code, "" + minDatabaseVersion, "German");
        Activity activity = this.activity;
        DialogBuilder.showError(activityWrapper, string, string2, DatabaseErrorAction.forActivity(activity));
    }

    @Override public final void onDataLoaded() {
        if (this.activity instanceof MnoActivity) {
            ((MnoActivity) this.activity).onLoadingDataFinished();
        }
        DataLoadedTask dataLoadedTask = new DataLoadedTask(this);
        // Runs the follow-up directly when already on the main thread. Otherwise it is posted to
        // the handler, so it runs on the looper of the thread that built the manager.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            RunnableUtils.run(dataLoadedTask);
        } else {
            this.handler.post(dataLoadedTask);
        }
    }

    @Override public final void onLoadFailed(Throwable exception) {
        Log.e("MnoApplicationPostInitTasksManager", "ERROR - " + exception.getMessage(), exception);
        // The failure is reported with an empty map of extra data. The user then sees a single OK
        // dialog that cannot be cancelled.
        CrashReports.report(exception, Collections.emptyMap());
        AlertDialog.Builder builder = DialogBuilder.create(activity);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.updating_database_failed);
        builder.setPositiveButton(R.string.ok_label, UpdateFailedClickListener.INSTANCE);
        builder.setCancelable(false);
        DialogUtils.show(taskHost, builder);
    }

    final class InvalidAppClickListener implements DialogInterface.OnClickListener {
        /**
         * The byte argument is unused; it only gives other code a way to reach the private
         * constructor.
         */
        InvalidAppClickListener(byte ignored) {
            this();
        }

        private InvalidAppClickListener() {
        }

        /**
         * Neutral opens the system uninstall screen for this package. Positive opens an external
         * page for a fixed package id. After any button, negative included, the process exits at
         * once.
         */
        @Override public final void onClick(DialogInterface dialogInterface, int actionId) {
            switch (actionId) {
                case DialogInterface.BUTTON_NEUTRAL:
                    // delete app
                    Activity activity = PostInitTasksManager.this.activity;
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    activity.startActivity(new Intent("android.intent.action.DELETE", uri));
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // open the market page
                    app.startExternalIntent("com.ixrovel.reader.android");
                    break;
            }
            System.exit(0);
        }
    }
}
