/*
 * Click handler that checks for pending shares on an io thread and passes the Boolean outcome back
 * to the home activity on the main thread.
 */
package com.ixrovel.android.home;

import android.view.View;

import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

final class RefreshClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    RefreshClickListener(HomeActivity activite) {
        this.activity = activite;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activite = this.activity;

        // Because of defer, openPendingShares runs only when the stream is subscribed, on the io
        // scheduler. The lifecycle binding ends the stream along with the activity's lifecycle.
        Observable.defer((Callable)(new Callable() {
            @Override
            public final Object call() {
                return activity.openPendingShares();
            }
        })).compose(RxLifecycleAndroid.bindActivity(activite.lifecycleSubject)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer)(new Consumer() {
            @Override
            public final void accept(Object value) {
                // The callable's result must be a Boolean. Any other value fails this cast, and a
                // null value fails the unboxing.
                boolean loaded = ((Boolean)value).booleanValue();
                activite.onPendingSharesLoaded(loaded);
            }
        }));
    }
}
