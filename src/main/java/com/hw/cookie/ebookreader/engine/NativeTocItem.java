package com.hw.cookie.ebookreader.engine;

import com.hw.cookie.ebookreader.model.NavigationItem;

/**
 * An entry of a book's table of contents as a reader engine gives it; its page and location are
 * asked from the engine that made it.
 */
public class NativeTocItem extends NavigationItem {

    /** The engine that tells where a TOC entry leads. */
    public interface Resolver {

        double getTocItemPageNumber(NativeTocItem tocItem);

        String getTocItemLocation(NativeTocItem tocItem);

        /** Negative, zero or positive as the entry is before, on or after the page. */
        int compareTocItemToPage(NativeTocItem tocItem, int pageNum);
    }
}
