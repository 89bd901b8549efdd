package com.ixrovel.android.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Google Play in-app billing client (not available here). It answers "unpaid":
 * a purchase is recorded as asked for but never completed, so no item is ever owned.
 */
public final class BillingClient {
    /**
     * Whether the connection to the billing service is up; true, so purchases can be asked for.
     */
    public boolean connected = true;
    /**
     * The SKUs a purchase was asked for (none of them is ever bought).
     */
    public final List<String> requestedSkus = new ArrayList<>();

    public void purchase(final Activity activity, final String sku, final String type, final int requestCode,
                         final String payload, final String extraData) {
        requestedSkus.add(sku);
    }

    /**
     * @return false: nothing is ever paid
     */
    public boolean isPurchased(final String sku) {
        return false;
    }
}
