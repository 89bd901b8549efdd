/*
 * Reads every book from the lookup and keeps the newest by one date. Currently reading uses the
 * last access date and drops books never opened. Recently added uses the creation date. Both go
 * through latest for sorting and truncation.
 */
package com.ixrovel.android.home;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The books of the home screen's galleries, read from the library.
 */
final class HomeBooks {
    private final BookInfosLookup lookup;

    HomeBooks(BookInfosLookup lookup) {
        this.lookup = lookup;
    }

    /** The books opened, last opened first (a book never opened has its last access at 0, as BookDao's queries read it). */
    List<BookInfos> getCurrentlyReading(int limit) {
        List<BookInfos> books = new ArrayList<>();
        for (BookInfos book : lookup.getAllBookInfos()) {
            // A null date or a time of 0 counts as never opened and is left out.
            if (book.getLastAccessDate() != null && book.getLastAccessDate().getTime() > 0) {
                books.add(book);
            }
        }
        return latest(books, BookInfos::getLastAccessDate, limit);
    }

    /** The books added last, newest first. */
    List<BookInfos> getRecentlyAdded(int limit) {
        return latest(new ArrayList<>(lookup.getAllBookInfos()), BookInfos::getCreationDate, limit);
    }

    private static List<BookInfos> latest(List<BookInfos> books, java.util.function.Function<BookInfos, Date> date, int limit) {
        // Newest first; books with a null date sort last.
        Collections.sort(books, Comparator.comparing(date, Comparator.nullsLast(Comparator.reverseOrder())));
        // Example: 12 books with a limit of 5 give a copy of the first five; a limit of 12 or more
        // returns the sorted list itself.
        return books.size() > limit ? new ArrayList<>(books.subList(0, limit)) : books;
    }
}
