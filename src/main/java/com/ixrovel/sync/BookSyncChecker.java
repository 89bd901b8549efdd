/*
 * Before a book is shared, checks that the cloud is on and signed in to the account of the sync
 * parameters, then has a short-lived BookLastPageReadSync send the book when it has no cloud uuid
 * yet.
 */
package com.ixrovel.sync;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.sync.api.request.SyncRequestHandler;
import com.ixrovel.sync.remote.params.SyncParameters;
import com.ixrovel.util.StringResolver;

/**
 * Makes sure the cloud knows a book before it is shared: a book the cloud doesn't have yet is
 * sent to it first.
 */
public final class BookSyncChecker {
    private final CloudService cloudService;
    private final BookInfosLookup books;
    private final StringResolver resources;

    public BookSyncChecker(CloudService cloudService, BookInfosLookup books, StringResolver resources) {
        this.cloudService = cloudService;
        this.books = books;
        this.resources = resources;
    }

    /**
     * @return true when the cloud has the book (now), false when the account is signed out or the
     * cloud refused it
     */
    public boolean isBookSynchronizedForServer(BookInfos book, SyncParameters parameters) {
        // A disabled cloud or a different account ends here without any network call.
        if (!cloudService.isEnabled() || parameters.userId != cloudService.getSubscription().getAccountUuid()) {
            return false;
        }
        // A new sender per call, so its CloudApi lives only for this check.
        BookLastPageReadSync sender = new BookLastPageReadSync(books, resources, cloudService, cloudService.getSyncQueue(),
                cloudService.getSyncSession());
        try {
            return sender.sendBook(book, new SyncRequestHandler());
        } finally {
            // Closes the CloudApi the sender opened, whether sendBook returns or throws.
            sender.cloudApi.close();
        }
    }
}
