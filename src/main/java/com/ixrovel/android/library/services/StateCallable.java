/*
 * Supplies a row's synchro state on demand by looking it up in the worker's state map. The key is
 * built from the request's book as it is now.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.common.functions.FormatSupplier;

final class StateCallable implements FormatSupplier {
    private final CloudStatusLoader.StatusWorker worker;
    private final CloudStatusLoader.LoadRequest request;

    StateCallable(CloudStatusLoader.StatusWorker worker, CloudStatusLoader.LoadRequest request) {
        this.worker = worker;
        this.request = request;
    }

    @Override
	public final Object get() {
        CloudStatusLoader.StatusWorker statusWorker = this.worker;
        CloudStatusLoader.LoadRequest loadRequest = this.request;
        // If the book changed since the worker stored its state, the new key misses the stored
        // entry, and the result is null.
        return statusWorker.stateMap.get(new CloudStatusLoader.StatusKey(loadRequest.book));
    }
}
