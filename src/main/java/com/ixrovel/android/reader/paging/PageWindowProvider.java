/*
 * Gives access to the PageWindow an object currently uses.
 */
package com.ixrovel.android.reader.paging;

public interface PageWindowProvider {
    PageWindow getPageWindow();
}
