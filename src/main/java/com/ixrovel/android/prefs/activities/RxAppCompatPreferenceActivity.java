/*
 * A PreferenceActivity that gets the AppCompat look through an AppCompatDelegate and publishes its
 * lifecycle as an RxJava stream. Each lifecycle callback forwards to the delegate and also pushes
 * the matching ActivityEvent into a BehaviorSubject. bindUntilEvent and bindToLifecycle use that
 * subject to end subscriptions. Content views and the title go through the delegate, so its decor
 * and action bar wrap them.
 */
package com.ixrovel.android.prefs.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A settings screen with the app's (AppCompat) look, whose lifecycle streams can be bound to.
 */
public abstract class RxAppCompatPreferenceActivity extends PreferenceActivity implements LifecycleProvider<ActivityEvent> {
    /**
     * A BehaviorSubject replays its latest event to each new subscriber, so a stream bound partway
     * through the activity's life still learns the current state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Created on first use and only accessed through getDelegate.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate inflates anything, otherwise
        // inflated widgets would not be swapped for their AppCompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Start-up events are sent after the framework call, so subscribers see each one only once
        // the activity has reached that state.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onPause() {
        // Tear-down events are sent before the framework call, so bound streams end while the
        // activity is still intact.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    @NonNull
    public final Observable<ActivityEvent> lifecycle() {
        // hide stops callers from casting the stream back to the subject and pushing events of
        // their own.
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
        // bindActivity ends a stream at the event opposite to the latest one. A stream bound after
        // RESUME ends at PAUSE, and one bound after CREATE ends at DESTROY.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // With a null callback, the delegate reports no action mode events back to this
            // activity.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
