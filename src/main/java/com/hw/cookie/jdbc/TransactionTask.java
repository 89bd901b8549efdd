package com.hw.cookie.jdbc;

/**
 * A task that imports or saves several records in one transaction.
 */
public interface TransactionTask extends TransactionCallback {
}
