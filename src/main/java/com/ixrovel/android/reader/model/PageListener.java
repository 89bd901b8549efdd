/*
 * A callback that gets the new current page and the page count.
 */
package com.ixrovel.android.reader.model;

/**
 * Told when the current page changes.
 */
public interface PageListener {
    void onPageChanged(int currentPage, int pageCount);
}
