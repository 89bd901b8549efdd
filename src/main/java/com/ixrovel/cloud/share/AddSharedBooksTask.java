/*
 * Saves each given share entry to the service's share store. It is run through
 * shareStore.runInTransaction, so all the saves share a single transaction.
 */
package com.ixrovel.cloud.share;

import com.hw.cookie.jdbc.TransactionTask;

import java.util.List;

final class AddSharedBooksTask implements TransactionTask {

    private final CloudShareService service;

    private final List<ShareEntry> books;

    AddSharedBooksTask(CloudShareService service, List<ShareEntry> books) {
        this.service = service;
        this.books = books;
    }


    @Override
    public final void execute() {
        final CloudShareService service = this.service;
        for (ShareEntry entry : books) {
            service.shareStore.save(entry);
        }
    }

}
