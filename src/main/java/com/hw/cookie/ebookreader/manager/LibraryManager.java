/*
 * Finds stores by local id, by either of two urls or by cloud id, and saves them; lookups give
 * null when nothing matches.
 */
package com.hw.cookie.ebookreader.manager;

import com.hw.cookie.ebookreader.model.BookStore;

/** The bookstores books come from. */
public interface LibraryManager {

    /** The store with that id, or null. */
    BookStore findBookStore(Integer id);

    /** The store whose url is one of the two given, or null. */
    BookStore findBookStore(String serverUrl, String baseUrl);

    /** The store with that cloud id, or null. */
    BookStore getBookStore(int uuid);

    BookStore saveBookStore(BookStore store);
}
