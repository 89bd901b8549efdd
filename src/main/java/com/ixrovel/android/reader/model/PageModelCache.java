/*
 * Holds page models keyed by each model's own index field, at most one per index. Every method is
 * synchronized on the cache, and put replaces any model with the same index.
 */
package com.ixrovel.android.reader.model;

import android.util.SparseArray;

import com.ixrovel.pages.PageModel;
import com.ixrovel.utils.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The page models in use, by page index.
 */
public final class PageModelCache {
    private final SparseArray<PageModel> pages = new SparseArray<>();

    public synchronized PageModel get(int index) {
        return pages.get(index);
    }

    public synchronized void put(PageModel page) {
        pages.put(page.index, page);
    }

    /** Drops the page models the filter picks. */
    public synchronized void removeAll(Filter filter) {
        // Walks backwards, so removeAt only shifts entries that have already been checked and none
        // is skipped.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (filter.isValid(pages.valueAt(i))) {
                pages.removeAt(i);
            }
        }
    }

    public synchronized void remove(int index) {
        pages.remove(index);
    }

    public synchronized void clear() {
        pages.clear();
    }

    public synchronized List<PageModel> values() {
        // Returns a copy in ascending index order, because SparseArray keeps its keys sorted, so
        // callers can iterate it without holding the lock.
        List<PageModel> values = new ArrayList<>(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            values.add(pages.valueAt(i));
        }
        return values;
    }
}
