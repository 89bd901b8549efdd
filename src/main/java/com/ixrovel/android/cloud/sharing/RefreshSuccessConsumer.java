package com.ixrovel.android.cloud.sharing;

import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.SharedBooksResult;

import io.reactivex.functions.Consumer;

/**
 * Passes this service along with the result so the listener knows which source refreshed.
 */
final class RefreshSuccessConsumer implements Consumer<SharedBooksResult> {
    private final CloudShareService.SharedBooksListener listener;
    private final SharedBooksService service;

    RefreshSuccessConsumer(SharedBooksService sharedBooksService, CloudShareService.SharedBooksListener sharedBooksListener) {
        this.service = sharedBooksService;
        this.listener = sharedBooksListener;
    }

    @Override
    public final void accept(SharedBooksResult result) {
        this.listener.onRefreshSharedBooks(this.service, result);
    }
}
