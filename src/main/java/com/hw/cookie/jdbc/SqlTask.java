package com.hw.cookie.jdbc;

/**
 * A series of SQL reads and writes run together in one transaction.
 */
public interface SqlTask extends TransactionCallback {
}
