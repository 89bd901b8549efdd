package com.ixrovel.android.prefs.activities;

import io.reactivex.c.e;

import java.util.List;

/**
 * Reloads DRM activations on a background thread and passes the list to the adapter on the main
 * thread.
 */
final class RefreshDrmAccountsRunnable implements Runnable {
    private final ManageDrmAccountsActivity activity;

    @Override
    public final void run() {
        ManageDrmAccountsActivity activity = this.activity;
        io.reactivex.i.a(new LoadDrmAccountsCallable(activity))
                .b(io.reactivex.f.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a((e<List>) activity.accountsAdapter::setActivations);
    }

    RefreshDrmAccountsRunnable(ManageDrmAccountsActivity activity) {
        this.activity = activity;
    }
}
