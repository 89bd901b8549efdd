package com.ixrovel.android.cloud.sharing;

import com.ixrovel.util.BookInfosObservables;

import java.util.concurrent.Callable;

final class FetchSharedBooksCallable implements Callable {
    private final SharedBooksService service;

    FetchSharedBooksCallable(SharedBooksService sharedBooksService) {
        this.service = sharedBooksService;
    }

    @Override
    public final Object call() {
        // Wraps the fetch so a missing result gives an empty stream instead of an emitted null.
        return BookInfosObservables.justOrEmpty(this.service.fetchSharedBooks());
    }
}
