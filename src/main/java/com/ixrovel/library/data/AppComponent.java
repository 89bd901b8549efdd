/*
 * Groups the transaction contract: a TransactionManager runs a TransactionWork whose body writes
 * its outcome into the public result field. A failure and a work that left result null both come
 * back from runInTransaction as null.
 */
package com.ixrovel.library.data;

import com.hw.cookie.jdbc.TransactionCallback;

/**
 * The data side of the app component: work run in one database transaction.
 */
public interface AppComponent {

    /**
     * Runs work in one database transaction.
     */
    interface TransactionManager {
        /** The work's result, or null when it failed. */
        <T> T runInTransaction(TransactionWork<T> work);
    }

    /**
     * Work done in a transaction ({@link #execute()}), which leaves its outcome in {@link #result}.
     */
    abstract class TransactionWork<T> implements TransactionCallback {
        public T result;
    }
}
