package com.hw.cookie.ebookreader.library;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;

/** The book service under the name the library component hands it out. */
public interface BookRegistry extends BookInfosLookup {
}
