/*
 * Hands the download receiver the activity's book adapter as a one-element collection, reading the
 * field anew on every get call.
 */
package com.ixrovel.android.purchases.activities;

import com.hw.cookie.common.functions.FormatSupplier;

import java.util.Collections;

final class ActivityItemsSupplier implements FormatSupplier {
    private final MyPurchasesActivity activity;

    ActivityItemsSupplier(MyPurchasesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object get() {
        return Collections.singleton(this.activity.booksAdapter);
    }
}
