/*
 * Unit-tests HomeBooks without Android. A dynamic proxy implements BookInfosLookup, answers
 * getAllBookInfos with the test's books, and throws on any other method, so both panels must be
 * built from that one call. Books get creation and last-access dates counted back from now, and
 * each panel list is checked for its order and its cut to the requested size.
 */
package com.ixrovel.android.home;

import static org.junit.Assert.assertEquals;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The home screen's book panels: the books being read (opened ones, last opened first) and the
 * books added last (newest first), each cut to its panel's size.
 */
public class HomeBooksTest {

    /**
     * A null age leaves that date unset. Ages convert at 86400000 ms per day, so "opened 8 days
     * ago" is now minus 691200000 ms.
     */
    private static BookInfos book(String title, Integer addedDaysAgo, Integer openedDaysAgo) {
        BookInfos book = new BookInfos();
        book.setTitle(title);
        if (addedDaysAgo != null) {
            book.setCreated(new Date(System.currentTimeMillis() - addedDaysAgo * 86400000L));
        }
        if (openedDaysAgo != null) {
            book.setLastAccess(new Date(System.currentTimeMillis() - openedDaysAgo * 86400000L));
        }
        return book;
    }

    private static HomeBooks library(BookInfos... books) {
        List<BookInfos> all = Arrays.asList(books);
        // Any other lookup method throws UnsupportedOperationException with its name. Each call
        // returns a fresh ArrayList, so sorting or trimming inside HomeBooks cannot alter the
        // test's own list.
        BookInfosLookup lookup = (BookInfosLookup) Proxy.newProxyInstance(BookInfosLookup.class.getClassLoader(),
                new Class<?>[]{BookInfosLookup.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getAllBookInfos")) {
                        return new ArrayList<>(all);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        return new HomeBooks(lookup);
    }

    private static List<String> titles(List<BookInfos> books) {
        List<String> titles = new ArrayList<>();
        for (BookInfos book : books) {
            titles.add(book.getTitle());
        }
        return titles;
    }

    @Test
    public void readingPanelShowsOpenedBooksLastOpenedFirst() {
        HomeBooks books = library(book("never opened", 1, null), book("old read", 9, 8), book("just read", 5, 0),
                book("read yesterday", 3, 1));
        // The never-opened book is left out, and the rest are ordered by last access at 0, 1 and 8
        // days ago; with a limit of 2, only the first two are kept.
        assertEquals(Arrays.asList("just read", "read yesterday", "old read"), titles(books.getCurrentlyReading(10)));
        assertEquals(Arrays.asList("just read", "read yesterday"), titles(books.getCurrentlyReading(2)));
    }

    @Test
    public void recentPanelShowsNewestFirstAndUndatedLast() {
        HomeBooks books = library(book("undated", null, null), book("a week old", 7, null), book("new", 0, 3));
        // "new" (0 days) comes before "a week old" (7 days), "undated" has no creation date and
        // comes last, and the open date of "new" plays no part in this order.
        assertEquals(Arrays.asList("new", "a week old", "undated"), titles(books.getRecentlyAdded(20)));
        assertEquals(Arrays.asList("new"), titles(books.getRecentlyAdded(1)));
    }

    @Test
    public void emptyLibraryGivesEmptyPanels() {
        // An empty library gives empty lists for both panels, not an exception.
        HomeBooks books = library();
        assertEquals(0, books.getCurrentlyReading(10).size());
        assertEquals(0, books.getRecentlyAdded(20).size());
    }
}
