/*
 * Posted by scheduleStopRefresh, this hides the pull-to-refresh spinner so
 * refreshPurchasesIfNeeded can start loads again, then drops the loader's layout reference.
 */
package com.ixrovel.android.purchases.activities;

final class StopRefreshRunnable implements Runnable {
    private final PurchasesLoader loader;

    StopRefreshRunnable(PurchasesLoader activityLoader) {
        loader = activityLoader;
    }

    @Override
    public final void run() {
        PurchasesLoader loader = this.loader;
        loader.refreshLayout.setRefreshing(false);
        loader.refreshLayout = null;
    }
}
