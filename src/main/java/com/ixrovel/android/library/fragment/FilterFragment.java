/*
 * The base of a tab's filter panel. It keeps the tab's documents, whether loading has finished and
 * the kind of filter in use. A subclass builds a filter and passes it to apply, which records the
 * kind and then tells the host, first about the kind and then with the filter itself. refresh does
 * nothing here, so subclasses override it to draw.
 */
package com.ixrovel.android.library.fragment;

import com.hw.cookie.document.model.Document2;
import com.ixrovel.android.library.model.Origin;
import com.ixrovel.utils.ItemFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter panel of a document tab: knows the tab's documents and the kind of filter chosen,
 * and hands the tab the filter of the choice.
 *
 * @param <T> the documents filtered
 * @param <C> the categories (metadata kinds) offered
 */
public class FilterFragment<T extends Document2, C> {

    /** The kinds of filter the panel offers. */
    public enum FilterType {
        ALL,
        CATEGORY,
        RECENTLY_ADDED,
        SHARED_DOCUMENTS
    }

    /** The tab the panel filters. */
    public interface FilterHost<T extends Document2> {
        /** Shows only the documents the filter keeps (null: all). */
        void applyCategoryFilter(ItemFilter<T> filter);

        /**
         * Called before applyCategoryFilter, at a point where getFilterType already returns the
         * new kind.
         */
        void onFilterTypeChanged(FilterType filterType, Origin origin);
    }

    protected final FilterHost<T> host;
    protected List<T> documents = new ArrayList<>();
    protected FilterType filterType = FilterType.ALL;
    /**
     * False until the host calls setAllDocumentsLoaded; subclasses rely on it to hold back counts
     * from a partial load.
     */
    protected boolean allDocumentsLoaded;

    public FilterFragment(FilterHost<T> host) {
        this.host = host;
    }

    /** The documents the tab lists now (the panel counts its values among them). */
    public void setDocuments(List<T> documents) {
        this.documents = documents;
        refresh();
    }

    /** Whether every document is loaded (counts of a partial load are not shown). */
    public void setAllDocumentsLoaded(boolean allDocumentsLoaded) {
        // Setting this does not redraw the panel, so a following setDocuments or refresh is needed
        // to show the change.
        this.allDocumentsLoaded = allDocumentsLoaded;
    }

    public final FilterType getFilterType() {
        return filterType;
    }

    /** Updates what the panel shows from the documents. */
    public void refresh() {
    }

    /** Back to no filter (the tab clears its own filters). */
    public void reset() {
        // Only the recorded kind is reset, and the host is not told.
        filterType = FilterType.ALL;
    }

    /** Removes the filter: every document is shown. */
    public final void showAll(Origin origin) {
        // A null filter means the host shows every document.
        apply(FilterType.ALL, null, origin);
    }

    protected final void apply(FilterType type, ItemFilter<T> filter, Origin origin) {
        // The kind is stored first, so that host callbacks reading getFilterType see the new one.
        filterType = type;
        host.onFilterTypeChanged(type, origin);
        host.applyCategoryFilter(filter);
    }
}
