/*
 * Base of a subscription's sync run. It keeps the subscription the cloud service last reported,
 * and a volatile cancel flag that another thread may set while the subclass's sync runs.
 */
package com.ixrovel.sync.subscription;

import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.sync.SyncListener;
import com.ixrovel.sync.SyncResult;
import com.ixrovel.sync.config.SyncConfig;
import com.ixrovel.sync.responses.SubscriptionResponse;

/**
 * A sync run of one subscription: it refreshes the subscription from the cloud, then exchanges the
 * library's changes. Cancelled by {@link #cancel()} between steps.
 */
public abstract class SubscriptionSync {
    protected final SyncConfig config;
    protected EndUserSubscription subscription;
    /**
     * Set by cancel from any thread; nothing here ever clears it.
     */
    protected volatile boolean cancelled;

    protected SubscriptionSync(SyncConfig config) {
        this.config = config;
        // Starts from the subscription the cloud service already holds, without making a cloud
        // call.
        this.subscription = config.cloudService.getSubscription();
    }

    public void setSubscription(EndUserSubscription subscription) {
        this.subscription = subscription;
    }

    public EndUserSubscription getSubscription() {
        return subscription;
    }

    /**
     * Reads the subscription from the cloud (stored when the answer has no error).
     */
    public SubscriptionResponse updateSubscription() {
        SubscriptionResponse response = config.cloudService.refreshSubscription();
        // Only a successful answer replaces the stored subscription, which is re-read from the
        // service. An error keeps the previous subscription, and the response is returned either
        // way for the caller to inspect.
        if (response.getError().isSuccess()) {
            subscription = config.cloudService.getSubscription();
        }
        return response;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs the sync of the subscription.
     */
    public abstract SyncResult sync(EndUserSubscription subscription, SyncListener listener);
}
