package com.hw.cookie.ebookreader.service;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;

/** The book service under the name the reader component hands it out. */
public interface BookInfosService extends BookInfosLookup {
}
