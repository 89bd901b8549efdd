/*
 * Logs one analytics event each time onBookOpened is called.
 */
package com.ixrovel.android.reader;

import com.ixrovel.android.library.BookariApplication;

/** Counts the books opened in the reader (an analytics event per fresh open). */
public final class BookOpenTracker {

    private BookOpenTracker() {
    }

    public static void onBookOpened() {
        // Logged with category "Reader", action "Book opened" and no label.
        BookariApplication.logEvent("Reader", "Book opened", null);
    }
}
