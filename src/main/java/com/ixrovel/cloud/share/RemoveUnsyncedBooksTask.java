/*
 * Calls removeShare on each entry in one store transaction; mergeShares uses it for local shares
 * whose remote id the server no longer returns.
 */
package com.ixrovel.cloud.share;

import com.hw.cookie.jdbc.TransactionTask;

import java.util.Collection;

final class RemoveUnsyncedBooksTask implements TransactionTask {

    private final CloudShareService service;

    private final Collection<ShareEntry> books;

    RemoveUnsyncedBooksTask(CloudShareService service, Collection<ShareEntry> books) {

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
