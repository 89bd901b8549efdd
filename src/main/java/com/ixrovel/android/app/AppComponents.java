/*
 * Builds the address of one product entry in the store's OPDS feed on top of the DW service root.
 * The product and store are fixed in the string.
 */
package com.ixrovel.android.app;

import com.ixrovel.bookari.BookariServiceUrl;

/**
 * Where the app's course book stands in the store's catalogue.
 */
public final class AppComponents {
    private AppComponents() {
    }

    /** @return the address of the course book's OPDS entry (its details are refreshed from it) */
    public static String get() {
        return BookariServiceUrl.DW.rootUrl + "opdsFeed/product?store=example-books-store&id=9782700562491";
    }
}
