/*
 * Keeps the labels of the pages loaded so far in a private list, sorted by an optional comparator
 * that callers set directly.
 */
package com.ixrovel.android.library.model;

import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.ReaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The pages of the open book loaded so far (their labels), kept in the order of the comparator;
 * emptied when the pages are loaded again.
 */
public final class ReaderPageModel {
    final ReaderPresenter presenter;
    final ReaderView readerView;
    /** Orders the page labels ("2" before "10"). */
    @SuppressWarnings("rawtypes")
    public Comparator comparator;
    private final List<String> pages = new ArrayList<>();

    public ReaderPageModel(ReaderPresenter presenter, ReaderView readerView) {
        this.presenter = presenter;
        this.readerView = readerView;
    }

    /** Adds a loaded page's label, in order. */
    @SuppressWarnings("unchecked")
    public void add(String page) {
        pages.add(page);
        // The whole list is sorted again after each add; with no comparator, the labels stay in
        // the order they were added. Duplicates are kept.
        if (comparator != null) {
            Collections.sort(pages, comparator);
        }
    }

    /** Forgets the loaded pages. */
    public void clear() {
        // The comparator is kept, so sorting resumes in the same order.
        pages.clear();
    }
}
