/*
 * Contract the navigator uses to seek, reset, preload and test page availability.
 */
package com.ixrovel.android.reader.paging;

public interface PageWindow {
    boolean hasPage(int i);

    void preloadAround(int i);

    void reset();

    void resetAt(int i);

    int seekPage(int i);

    void updateRange();

    int getPageIndex();
}
