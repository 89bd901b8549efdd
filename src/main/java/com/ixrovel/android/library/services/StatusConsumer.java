/*
 * Main-thread consumer of LoadRequests from the status worker. It re-queues rows that were rebound
 * to another book and pushes the state update into the row's cloud status view.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.ui.adapters.BookViewHolder;

import io.reactivex.functions.Consumer;

final class StatusConsumer implements Consumer {
    private final CloudStatusLoader.StatusWorker worker;

    StatusConsumer(CloudStatusLoader.StatusWorker worker) {
        this.worker = worker;
    }

    @Override
    public final void accept(Object o) {
        CloudStatusLoader.StatusWorker statusWorker = this.worker;
        CloudStatusLoader.LoadRequest request = (CloudStatusLoader.LoadRequest) o;
        BookViewHolder holder = request.holder;
        // A recycled holder now showing another book is queued again so its new book gets a status
        // of its own.
        if (holder.book != request.book) {
            statusWorker.owner.enqueue(holder);
        }
        // The update still uses the request's book; the last argument tells the cache whether the
        // row uses the big thumbnail layout.
        statusWorker.cache.update(new StateCallable(statusWorker, request), request.book,
                holder.cloudStatusView, holder.viewType == ViewType.BIG_THUMBNAIL);
    }
}
