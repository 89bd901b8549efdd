/*
 * Forwards a successfully fetched shared-book list to the listener, together with the service that
 * produced it.
 */
package com.ixrovel.android.cloud.sharing;

import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.SharedBookList;

import io.reactivex.functions.Consumer;

final class RefreshSuccessConsumer implements Consumer<SharedBookList> {
    private final CloudShareService.SharedBooksListener listener;
    private final SharedBooksService service;

    RefreshSuccessConsumer(SharedBooksService sharedBooksService, CloudShareService.SharedBooksListener sharedBooksListener) {
        this.service = sharedBooksService;
        this.listener = sharedBooksListener;
    }

    @Override
    public final void accept(SharedBookList result) {
        // When subscribed as in SharedBooksService.refreshSharedBooks, this runs on the main
        // thread, because the stream is observed there.
        this.listener.onRefreshSharedBooks(this.service, result);
    }
}
