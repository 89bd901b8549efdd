/*
 * Error handler of the purchases stream: whatever the error is, it only schedules the loader's
 * delayed spinner stop.
 */
package com.ixrovel.android.purchases.activities;

import io.reactivex.functions.Consumer;

final class RefreshErrorConsumer implements Consumer {
    private final PurchasesLoader loader;

    RefreshErrorConsumer(PurchasesLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void accept(Object o) throws Exception {
        this.loader.onRefreshError();
    }
}
