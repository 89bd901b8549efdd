package com.ixrovel.android.home;

import android.view.View;

import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.i;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Loads pending shares off the main thread and hands the Boolean result to the activity on the
 * main thread.
 */
final class RefreshClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    RefreshClickListener(HomeActivity activite) {
        this.activity = activite;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activite = this.activity;

        i.a((Callable)(new Callable() {
            @Override
            public final Object call() {
                return activity.openPendingShares();
            }
        })).a(RxLifecycleAndroid.a(activite.lifecycleSubject)).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a((Consumer)(new Consumer() {
            @Override
            public final void accept(Object value) {
                // The callable must return a Boolean, or this cast throws.
                boolean loaded = ((Boolean)value).booleanValue();
                activite.onPendingSharesLoaded(loaded);
            }
        }));
    }
}
