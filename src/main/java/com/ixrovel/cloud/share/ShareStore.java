/*
 * Abstract contract for storing book shares, implemented over the book_sharing table by
 * CloudShareDao. runInTransaction groups several calls into one database transaction.
 */
package com.ixrovel.cloud.share;

import com.hw.cookie.jdbc.TransactionTask;

import java.util.List;

/**
 * The stored shares of the account's books.
 */
public abstract class ShareStore {
    /** The share service using the store (set by it). */
    public CloudShareService service;

    public abstract List<ShareEntry> findAll();

    public abstract List<ShareEntry> findByBook(Integer bookId);

    public abstract void save(ShareEntry entry);

    public abstract void delete(ShareEntry entry);

    public abstract void clear();

    public abstract void runInTransaction(TransactionTask task);
}
