package com.ixrovel.android.library.fragment;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.model.Origin;
import com.ixrovel.library.filter.BookFilterCategory;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The library's filter panel: books of one author, collection, series or tag, the recently added
 * books, and the count of books of each value.
 */
public class FilterBookFragment extends FilterFragment<BookInfos, BookFilterCategory> {
    /** How far back a book counts as recently added. */
    static final long RECENT_PERIOD_MS = TimeUnit.DAYS.toMillis(7);

    private final Map<BookFilterCategory, Map<String, Integer>> counts = new EnumMap<>(BookFilterCategory.class);

    public FilterBookFragment(FilterHost<BookInfos> host) {
        super(host);
    }

    /** Shows the books having the value (e.g. an author's name) in the category. */
    public final void filterBy(BookFilterCategory category, String value, Origin origin) {
        final TypeMetadata type = typeOf(category);
        apply(FilterType.CATEGORY, book -> hasValue(book, type, value), origin);
    }

    /** Shows the books added during the last days. */
    public final void applyRecentlyAddedCollection(Origin origin) {
        final long since = System.currentTimeMillis() - RECENT_PERIOD_MS;
        apply(FilterType.RECENTLY_ADDED, book -> {
            Date added = book.getCreationDate();
            return added != null && added.getTime() >= since;
        }, origin);
    }

    /** Counts the books of each value of each category, once every book is loaded. */
    public final void refreshCollectionCounts() {
        counts.clear();
        if (!allDocumentsLoaded) {
            return;
        }
        for (BookFilterCategory category : BookFilterCategory.values()) {
            Map<String, Integer> valueCounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (BookInfos book : documents) {
                for (Metadata2 metadata : book.getMetadata(typeOf(category))) {
                    Integer count = valueCounts.get(metadata.value);
                    valueCounts.put(metadata.value, count == null ? 1 : count + 1);
                }
            }
            counts.put(category, valueCounts);
        }
    }

    /** @return each value of the category with its number of books (empty before a full load) */
    public final Map<String, Integer> getCounts(BookFilterCategory category) {
        Map<String, Integer> valueCounts = counts.get(category);
        return valueCounts != null ? valueCounts : new TreeMap<String, Integer>();
    }

    /** The books shared with the user were fetched again. */
    public final void onRefreshSharedBooks() {
        if (filterType == FilterType.SHARED_DOCUMENTS) {
            refresh();
        }
    }

    private static boolean hasValue(BookInfos book, TypeMetadata type, String value) {
        for (Metadata2 metadata : book.getMetadata(type)) {
            if (metadata.value != null && metadata.value.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static TypeMetadata typeOf(BookFilterCategory category) {
        switch (category) {
            case AUTHOR:
                return TypeMetadata.AUTHOR;
            case COLLECTION:
                return TypeMetadata.COLLECTION;
            case SERIES:
                return TypeMetadata.SERIE;
            default:
                return TypeMetadata.TAG;
        }
    }
}
