/*
 * Calls removeShare on each entry in a single store transaction; updateSharedBooks uses it for
 * shares of books the server no longer lists.
 */
package com.ixrovel.cloud.share;

import com.hw.cookie.jdbc.TransactionTask;

import java.util.Collection;

final class RemoveSyncedBooksTask implements TransactionTask {

    private final CloudShareService service;

    private final Collection<ShareEntry> books;

    RemoveSyncedBooksTask(CloudShareService service, Collection<ShareEntry> books) {
        this.service = service;
        this.books = books;
    }


    @Override
    public final void execute() {
        final CloudShareService service = this.service;
        for (ShareEntry entry : books) {
            service.removeShare(entry);
        }
    }

}
