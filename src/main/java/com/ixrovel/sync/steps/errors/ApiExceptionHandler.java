/*
 * A failure handler for sync processes: it logs the exception of a failed cloud call and cancels
 * the subscription sync, so the run stops at its next check between steps.
 */
package com.ixrovel.sync.steps.errors;

import com.ixrovel.process.AbstractTask;
import com.ixrovel.process.FailureHandlingTask;
import com.ixrovel.sync.subscription.SubscriptionSync;

import logging.core.Logger;

/**
 * Ends a sync process that failed on a cloud call: the run is cancelled and the failure logged.
 */
public final class ApiExceptionHandler extends AbstractTask implements FailureHandlingTask {
    private final SubscriptionSync subscriptionSync;

    public ApiExceptionHandler(SubscriptionSync subscriptionSync) {
        this.subscriptionSync = subscriptionSync;
    }

    @Override
    public void handleFailure(Exception exception) {
        Logger.warn("cloud call failed", exception);
        subscriptionSync.cancel();
    }

    /**
     * Does nothing when run as a step; its work is done only in handleFailure.
     */
    @Override
    public void execute() {
    }

    @Override
    public String getName() {
        return "apiError";
    }
}
