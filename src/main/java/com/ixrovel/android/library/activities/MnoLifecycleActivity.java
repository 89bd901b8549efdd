/*
 * Base activity that emits each Android lifecycle step into a BehaviorSubject, so that Rx
 * subscriptions can end with the screen. In onCreate it takes the application, makes a
 * LifecycleManager for receivers and dialogs and a PostInitTasksManager for deferred work. When
 * the app is not ready yet, it initializes the app if needed and starts the loading. Later work is
 * queued through runAfterApplicationInitialized.
 */
package com.ixrovel.android.library.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.ixrovel.android.library.AppInitializer;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.PostInitTasksManager;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.LifecycleManager;
import com.ixrovel.android.utils.DownloadReceiverBinder;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's screens: publishes its lifecycle (for {@link RxLifecycleAndroid}), starts the
 * application's initialization when it is not done yet, and holds the work that must wait for it
 * ({@link #runAfterApplicationInitialized}), its receivers and its dialogs.
 */
public abstract class MnoLifecycleActivity extends AppCompatActivity implements ActivityWrapper, LifecycleProvider<ActivityEvent> {

    /**
     * BehaviorSubject replays the latest event to each new subscriber, so a binding made
     * mid-lifecycle knows the current state.
     */
    public final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    protected BookariApplication application;

    /** Runs the data loading for this screen and keeps what waits for it. */
    protected PostInitTasksManager postInitTasksManager;

    private LifecycleManager lifecycleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Emitted after super.onCreate; the other fields are set only after this line.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        application = (BookariApplication) getApplication();
        lifecycleManager = new LifecycleManager(this);
        postInitTasksManager = new PostInitTasksManager(application, this);
        // When the app is already sync-ready, postInitTasksManager is never started, and queued
        // tasks are left to run at once.
        if (!application.isSyncReady()) {
            // The first screen of the process initializes the app, then loads its data.
            if (application.libraryServices == null) {
                new AppInitializer(application, this).run();
            }
            postInitTasksManager.start();
        }
    }

    /**
     * Runs the task on the main thread once the application's data is loaded: at once when it is,
     * otherwise when the loading ends.
     */
    public final void runAfterApplicationInitialized(Runnable task) {
        // Needs onCreate to have run; postInitTasksManager is null before that.
        postInitTasksManager.runOnMainThread(task);
    }

    /** The receiver stays registered while the screen is in front. */
    public final void addReceiverBinder(DownloadReceiverBinder binder) {
        lifecycleManager.addReceiverBinder(binder);
    }

    /**
     * These are not called from this class's own onResume and onPause; a subclass calls them so
     * that its receivers register and unregister with the screen.
     */
    protected final void dispatchResume() {
        lifecycleManager.resume();
    }

    protected final void dispatchPause() {
        lifecycleManager.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // PAUSE, STOP and DESTROY are sent before the super call, so that subscriptions bound to
        // them end while the activity is still in that state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // lifecycleManager is set only in onCreate, hence the null check.
        if (lifecycleManager != null) {
            lifecycleManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    @NonNull
    public final Observable<ActivityEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and pushing events.
        return lifecycleSubject.hide();
    }

    @Override
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // RxLifecycleAndroid ends the stream at the step opposite the current one, for example at
        // PAUSE when bound after RESUME, and at DESTROY when bound after CREATE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    public final Context getContext() {
        // Both accessors return the activity itself, for the ActivityWrapper contract.
        return this;
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final void addDialog(Dialog dialog) {
        // Dialogs are handed to the LifecycleManager, which is only set from onCreate on.
        lifecycleManager.addDialog(dialog);
    }

    @Override
    public final void removeDialog(Dialog dialog) {
        lifecycleManager.removeDialog(dialog);
    }
}
