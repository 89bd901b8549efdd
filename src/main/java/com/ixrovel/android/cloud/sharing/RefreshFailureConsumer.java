/*
 * Turns any refresh error into a call to the listener's onRefreshSharedBooksFailed. The Throwable
 * is dropped, so the listener learns only that the refresh failed.
 */
package com.ixrovel.android.cloud.sharing;

import com.ixrovel.cloud.share.CloudShareService;

import io.reactivex.functions.Consumer;

final class RefreshFailureConsumer implements Consumer<Throwable> {
    private final CloudShareService.SharedBooksListener listener;

    RefreshFailureConsumer(CloudShareService.SharedBooksListener sharedBooksListener) {
        this.listener = sharedBooksListener;
    }

    @Override
    public final void accept(Throwable th) {
        this.listener.onRefreshSharedBooksFailed();
    }
}
