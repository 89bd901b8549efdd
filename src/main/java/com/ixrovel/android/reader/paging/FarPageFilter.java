/*
 * Bookmark filter that accepts entries more than three pages from a given index, so for page 10 it
 * accepts 6 and 14 but not 7 through 13.
 */
package com.ixrovel.android.reader.paging;

import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.utils.Filter;

final class FarPageFilter implements Filter {
    private final int pageIndex;

    @Override
    public final boolean isValid(Object obj) {
        return Math.abs(((Bookmark2) obj).index - this.pageIndex) > 3;
    }

    FarPageFilter(int i) {
        this.pageIndex = i;
    }
}
