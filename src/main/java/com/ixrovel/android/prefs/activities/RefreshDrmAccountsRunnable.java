/*
 * Reloads DRM activations off the main thread and hands the resulting list to the accounts
 * adapter.
 */
package com.ixrovel.android.prefs.activities;

import io.reactivex.functions.Consumer;

import java.util.List;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class RefreshDrmAccountsRunnable implements Runnable {
    private final ManageDrmAccountsActivity activity;

    @Override
    public final void run() {
        ManageDrmAccountsActivity activity = this.activity;
        // Loading runs on an IO thread through the deferred callable. Results switch to the main
        // thread because setActivations rebinds RecyclerView rows.
        Observable.defer(new LoadDrmAccountsCallable(activity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) activity.accountsAdapter::setActivations);
    }

    RefreshDrmAccountsRunnable(ManageDrmAccountsActivity activity) {
        this.activity = activity;
    }
}
