/*
 * Lets the table of contents ask for an entry's page label and whether pagination is done.
 */
package com.ixrovel.reader;

import com.hw.cookie.ebookreader.model.TocItem;

/** Gives the page label shown beside a table of contents entry. */
public interface TocLabeler {

    /** True once the book is paginated, so that labels are quick to get. */
    boolean isPaginationReady();

    String getPageLabel(TocItem tocItem);
}
