/*
 * Wraps the purchase list response around its list of Book records.
 */
package com.ixrovel.android.purchases.model;

import java.util.List;

/**
 * The account's purchase list (JSON, read with Gson).
 */
public final class MyPurchasesResponse {
    private List<Book> books;

    /**
     * Null when the response carries no books list, so callers check before iterating.
     */
    public List<Book> getBooks() {
        return books;
    }
}
