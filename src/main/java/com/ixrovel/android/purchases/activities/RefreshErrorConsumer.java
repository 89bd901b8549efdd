package com.ixrovel.android.purchases.activities;

/**
 * On load error, only the delayed spinner stop runs; the error itself is not surfaced.
 */
final class RefreshErrorConsumer implements io.reactivex.c.e {
    private final PurchasesLoader loader;

    RefreshErrorConsumer(PurchasesLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void accept(Object o) throws Exception {
        this.loader.onRefreshError();
    }
}
