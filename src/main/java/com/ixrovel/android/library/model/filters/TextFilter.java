/*
 * Wraps a search text as an item filter over books, so the library list keeps or drops each book
 * by handing it, with the text, to the shared book matcher.
 */
package com.ixrovel.android.library.model.filters;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.search.BookInfosMatcher;
import com.ixrovel.utils.ItemFilter;

/**
 * The library's text search: keeps the books whose title, an author or a tag contains the text
 * (case ignored).
 */
public final class TextFilter implements ItemFilter<BookInfos> {
    private final String text;

    public TextFilter(String text) {
        this.text = text;
    }

    @Override
    public boolean isValid(BookInfos book) {
        // Nothing is trimmed or lower-cased here; the matcher gets the text exactly as it was
        // built.
        return BookInfosMatcher.matches(book, text);
    }
}
