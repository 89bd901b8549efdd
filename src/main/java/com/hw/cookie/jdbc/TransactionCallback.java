/*
 * Single-method unit of work; DbOperation, SqlTask and TransactionTask extend it without adding
 * anything.
 */
package com.hw.cookie.jdbc;

/**
 * Work that {@link DatabaseHelper#runInTransaction(TransactionCallback)} runs inside one
 * transaction: everything it writes is kept together or rolled back together.
 */
public interface TransactionCallback {

    void execute();
}
