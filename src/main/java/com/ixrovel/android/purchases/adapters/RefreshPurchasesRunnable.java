/*
 * Wraps a call to the activity's refreshPurchases in a Runnable, built only through create, so a
 * DRM provider can run it as the callback after preparing a return.
 */
package com.ixrovel.android.purchases.adapters;

import com.ixrovel.android.purchases.activities.MyPurchasesActivity;

final class RefreshPurchasesRunnable implements Runnable {
    private final MyPurchasesActivity activity;

    private RefreshPurchasesRunnable(MyPurchasesActivity activity) {
        this.activity = activity;
    }

    static Runnable create(MyPurchasesActivity activity) {
        return new RefreshPurchasesRunnable(activity);
    }

    @Override
    public final void run() {
    activity.refreshPurchases();
    }
}
