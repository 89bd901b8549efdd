package com.hw.cookie.jdbc;

/**
 * A single database operation, run in a transaction of its own.
 */
public interface DbOperation extends TransactionCallback {
}
