/*
 * A process step that refreshes the subscription through SubscriptionSync; it ignores the response
 * the refresh returns, so an error answer does not fail the step.
 */
package com.ixrovel.sync.steps;

import com.ixrovel.process.AbstractTask;
import com.ixrovel.sync.subscription.SubscriptionSync;

/**
 * The step that reads the subscription from the cloud.
 */
public final class SubscriptionStep extends AbstractTask {
    private final SubscriptionSync subscriptionSync;

    public SubscriptionStep(SubscriptionSync subscriptionSync) {
        this.subscriptionSync = subscriptionSync;
    }

    @Override
    public void execute() {
        subscriptionSync.updateSubscription();
    }

    @Override
    public String getName() {
        return "subscription";
    }
}
