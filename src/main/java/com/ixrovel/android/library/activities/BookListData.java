/*
 * Holds two lists side by side, books and documents. The references are final, but the lists are
 * stored as the caller passed them.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.List;

/**
 * The library's books read in one go: from the reader's book store and from the document store.
 */
final class BookListData {
    final List<BookInfos> books;
    final List<BookInfos> documents;

    BookListData(List<BookInfos> books, List<BookInfos> documents) {
        this.books = books;
        this.documents = documents;
    }
}
