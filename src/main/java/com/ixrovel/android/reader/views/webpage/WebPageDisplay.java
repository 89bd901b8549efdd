/*
 * Contract for showing a web page by URL, showing the current page, and closing.
 */
package com.ixrovel.android.reader.views.webpage;

/**
 * Shows a captured book's live web page (in the reader's stub view, or in its own activity).
 */
public interface WebPageDisplay {
    void displayPage(String url);

    void displayWebPage();

    void finish();
}
