/*
 * Base for sync tasks that run their database work inside one transaction of the library's
 * database.
 */
package com.ixrovel.sync.local;

import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.TransactionCallback;
import com.ixrovel.librarydata.DatabaseHandle;

/**
 * A sync task whose work on the library's database runs in one transaction.
 */
public abstract class TransactionalTask {
    /**
     * The handle must be a DatabaseHelper: inTransaction casts it, so any other handle fails with
     * ClassCastException once work is run.
     */
    private final DatabaseHandle database;

    protected TransactionalTask(DatabaseHandle database) {
        this.database = database;
    }

    /** Runs the work in a transaction of the library's database. */
    protected final void inTransaction(TransactionCallback work) {
        ((DatabaseHelper) database).runInTransaction(work);
    }
}
