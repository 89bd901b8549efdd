/*
 * Builds bare books that have a title, at most one metadata value and an optional series number.
 * It sorts them with the series, author and rating comparators and checks the resulting order
 * through the titles.
 */
package com.hw.cookie.document.sorting;

import static org.junit.Assert.assertEquals;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Books ordered by the library's series, author and rating sorts.
 */
public class BookSortingTest {

    /**
     * type is used only when value is non-null, so a book built with null for both has no metadata
     * of that kind; the series number is always stored as SERIE_NUM.
     */
    private static BookInfos book(String title, TypeMetadata type, String value, String number) {
        BookInfos book = new BookInfos();
        book.setTitle(title);
        if (value != null) {
            book.setMetadata(type, Collections.singleton(Metadata2.create(type, value)));
        }
        if (number != null) {
            book.setMetadata(TypeMetadata.SERIE_NUM, Collections.singleton(Metadata2.create(TypeMetadata.SERIE_NUM, number)));
        }
        return book;
    }

    private static List<String> titles(List<BookInfos> books) {
        List<String> titles = new ArrayList<>();
        for (BookInfos book : books) {
            titles.add(book.getTitle());
        }
        return titles;
    }

    @Test
    public void seriesByNameThenNumberAndBooksWithoutSeriesLast() {
        // "dune" and "Dune" sort as one series, so series names are compared ignoring case. "2,5"
        // falls between "2" and "3", Asterix sorts before Dune, and the book with no series comes
        // last.
        List<BookInfos> books = new ArrayList<>(Arrays.asList(
                book("z", null, null, null),
                book("d3", TypeMetadata.SERIE, "dune", "3"),
                book("d2", TypeMetadata.SERIE, "Dune", "2"),
                book("d25", TypeMetadata.SERIE, "Dune", "2,5"),
                book("a", TypeMetadata.SERIE, "Asterix", "12"),
                book("d1", TypeMetadata.SERIE, "Dune", "1")));

        // sort reorders the given list in place, which is why the list was copied into a mutable
        // ArrayList.
        new SeriesComparator("serie").sort(books);

        assertEquals(Arrays.asList("a", "d1", "d2", "d25", "d3", "z"), titles(books));
    }

    @Test
    public void authorsIgnoringCaseThenTitles() {
        // "verne" and "Verne" count as the same author and are then ordered by title, A before B;
        // Dumas comes first.
        List<BookInfos> books = new ArrayList<>(Arrays.asList(
                book("B", TypeMetadata.AUTHOR, "verne", null),
                book("C", TypeMetadata.AUTHOR, "Dumas", null),
                book("A", TypeMetadata.AUTHOR, "Verne", null)));

        new AuthorComparator("author").sort(books);

        assertEquals(Arrays.asList("C", "A", "B"), titles(books));
    }

    @Test
    public void lowerRatingFirstAndUnratedAsZero() {
        BookInfos good = book("good", null, null, null);
        good.setRating(5);
        BookInfos fair = book("fair", null, null, null);
        fair.setRating(3);
        // Ratings sort in ascending order, and the unrated book goes before 3 and 5, as if its
        // rating were 0.
        List<BookInfos> books = new ArrayList<>(Arrays.asList(good, book("none", null, null, null), fair));

        new RatingComparator("rating").sort(books);

        assertEquals(Arrays.asList("none", "fair", "good"), titles(books));
    }
}
