package com.hw.cookie.ebookreader.service;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;

/** The book service under the name the app components hand it out. */
public interface BookCollectionProvider extends BookInfosLookup {
}
