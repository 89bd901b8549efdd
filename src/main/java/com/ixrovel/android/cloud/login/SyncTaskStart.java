/*
 * A deferred source: the subscription refresh runs inside call itself, and the response's error
 * becomes at most one emitted message.
 */
package com.ixrovel.android.cloud.login;

import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.responses.SubscriptionResponse;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Reads the account's subscription from the cloud again; the cloud's error, if any, is the text
 * to show.
 */
public final class SyncTaskStart implements Callable<ObservableSource<String>> {
    private final CloudContext cloudContext;

    public SyncTaskStart(CloudContext cloudContext) {
        this.cloudContext = cloudContext;
    }

    @Override
    public ObservableSource<String> call() {
        SubscriptionResponse response = cloudContext.cloud.refreshSubscription();
        // firstError is read only when the response's error is not a success; otherwise error
        // stays null.
        ApiError error = response.getError().isSuccess() ? null : response.firstError();
        // Success yields an Observable that completes at once with no item; a failure emits
        // exactly one message and completes.
        return error == null ? Observable.<String>empty() : Observable.just(error.getMessage());
    }
}
