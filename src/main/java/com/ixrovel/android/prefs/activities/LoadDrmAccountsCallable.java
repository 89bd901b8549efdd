/*
 * Wraps the manager's loadActivations result in a one-item Observable. Used with Observable.defer,
 * so loading happens at subscription, on the subscribing scheduler.
 */
package com.ixrovel.android.prefs.activities;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

final class LoadDrmAccountsCallable implements Callable {
    private final ManageDrmAccountsActivity activity;

    @Override
    public final Object call() {
        return Observable.just(this.activity.drmManager.loadActivations());
    }

    LoadDrmAccountsCallable(ManageDrmAccountsActivity activity) {
        this.activity = activity;
    }
}
