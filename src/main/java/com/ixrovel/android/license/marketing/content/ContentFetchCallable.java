/*
 * Checks that a marketing operation's content URL can be reached and wraps the resulting network
 * status in an Observable, so that the check runs only when the callable is called.
 */
package com.ixrovel.android.license.marketing.content;

import com.ixrovel.android.license.marketing.MarketingOperation;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

final class ContentFetchCallable implements Callable<Observable<NetworkUtils.NetworkStatus>> {
    private final MarketingOperation operation;

    @Override // java.util.concurrent.Callable
    public final Observable<NetworkUtils.NetworkStatus> call() {
        MarketingOperation marketingOperation = this.operation;
        // Calls checkUrl at call time, on whichever thread runs the callable, and emits that
        // single status.
        return Observable.just(NetworkUtils.INSTANCE.checkUrl(marketingOperation.contentUrl));
    }

    ContentFetchCallable(MarketingOperation marketingOperation) {
        this.operation = marketingOperation;
    }
}
