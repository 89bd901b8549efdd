/*
 * Plain holder of a store's stored columns, with no behaviour; LibraryManager finds and saves it.
 */
package com.hw.cookie.ebookreader.model;

/** A bookstore books are bought from: one row of the store table (see StoreDao). */
public class BookStore {

    /** Null until the store is saved. */
    public Integer id;
    /** Id of the store on the cloud. */
    public Integer uuid;
    public String name;
    public String url;
    public String description;
    public String logoUrl;
    public String logoUrlDarkBg;
    /** True when the store's logo is shown in the bookshelf. */
    public boolean logoInBookshelf;
}
