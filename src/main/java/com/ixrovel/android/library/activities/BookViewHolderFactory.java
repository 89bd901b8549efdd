/*
 * Row listener for the filtered library list. Adding or removing an item opens its details screen,
 * but only for BookInfos items. A changed item is deleted through the activity's services when the
 * store still has its id; otherwise it is opened through the document listener.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.library.ui.adapters.ItemListener;
import com.ixrovel.android.utils.details.DetailsOpener;

import java.util.Collections;

/**
 * The row actions of the library's list: a book's tags or collections are edited on its details
 * screen; a changed (to be removed) book goes through the tab's deletion.
 */
final class BookViewHolderFactory<T extends Document2> implements ItemListener<T> {
    private final FilteredActivity<T, ?> activity;
    private final DocumentStore<T> store;
    private final FilteredListAdapter.DocumentListener<T> listener;

    BookViewHolderFactory(FilteredActivity<T, ?> activity, DocumentStore<T> store, FilteredListAdapter.DocumentListener<T> listener) {
        this.activity = activity;
        this.store = store;
        this.listener = listener;
    }

    @Override
    public void onItemAdded(T item) {
        openDetails(item);
    }

    @Override
    public void onItemRemoved(T item) {
        openDetails(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemChanged(T item) {
        // Example: an item whose id the store knows is passed to delete as a one-element set.
        if (store.exists(item.getId())) {
            activity.createServices().delete(Collections.singleton(item));
        } else {
            listener.openDocument(item);
        }
    }

    private void openDetails(T item) {
        // Items of other document types are ignored.
        if (item instanceof BookInfos) {
            DetailsOpener.open(activity, (BookInfos) item);
        }
    }
}
