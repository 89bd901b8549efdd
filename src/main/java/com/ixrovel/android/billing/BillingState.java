/*
 * Groups what a purchase needs from the screen. All three fields are final and assigned once by
 * the constructor, so the holder is never repointed after creation.
 */
package com.ixrovel.android.billing;

import android.app.Activity;

/**
 * The in-app billing connection of a screen: the client, the screen that buys, and the developer
 * payload sent with a purchase.
 */
public final class BillingState {
    public final Activity activity;
    public final BillingClient client;
    public final String payload;

    public BillingState(final Activity activity, final BillingClient client, final String payload) {
        this.activity = activity;
        this.client = client;
        this.payload = payload;
    }
}
