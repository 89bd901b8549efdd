/*
 * A TocItem subtype used for a reader engine's navigation entries; it can be added as a child of a
 * TocItem.
 */
package com.hw.cookie.ebookreader.model;

/** An entry of a navigation table (table of contents, page list) as a reader engine gives it. */
public class NavigationItem extends TocItem {

    public NavigationItem(String title, String location, TocItem parent, double pageNumber) {
        super(title, location, parent, pageNumber);
    }
}
