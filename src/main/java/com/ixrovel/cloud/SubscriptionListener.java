/*
 * Interface through which code is handed the current subscription each time it changes.
 */
package com.ixrovel.cloud;

import com.ixrovel.cloud.model.EndUserSubscription;

/**
 * Told when the signed-in subscription changes (signed in, refreshed, signed out).
 */
public interface SubscriptionListener {
    void onSubscriptionChanged(EndUserSubscription subscription);
}
