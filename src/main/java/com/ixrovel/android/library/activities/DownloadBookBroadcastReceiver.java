/*
 * Broadcast receiver that updates a book's row in each list while it downloads. Each broadcast
 * looks the book up by id and then asks every adapter from the producer for that book's position.
 * Only the matching rows are notified, with a payload that carries the percent, so the whole list
 * is not redrawn.
 */
package com.ixrovel.android.library.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hw.cookie.common.function.Producer;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;

import java.util.Collection;

/**
 * Shows the download progress of a book ("INTENT_STORED_FILE_PROGRESS_NOTIFY", extras BOOK_ID and
 * PROGRESS in percent) on its row in each list the producer gives (read on each broadcast, so a
 * list made again is reached).
 */
public final class DownloadBookBroadcastReceiver extends BroadcastReceiver {
    private final BookInfosLookup books;
    private final Producer<? extends Collection<? extends FilteredListAdapter>> adapters;

    public DownloadBookBroadcastReceiver(BookInfosLookup books, Producer<? extends Collection<? extends FilteredListAdapter>> adapters) {
        this.books = books;
        this.adapters = adapters;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        // A broadcast without BOOK_ID looks up -1; when the lookup gives no book, the broadcast is
        // dropped before any list is touched.
        BookInfos book = books.findById(intent.getIntExtra("BOOK_ID", -1));
        if (book == null) {
            return;
        }
        // A missing PROGRESS counts as 0 percent.
        RefreshPayload payload = new RefreshPayload(intent.getIntExtra("PROGRESS", 0));
        for (FilteredListAdapter adapter : adapters.produce()) {
            // A null adapter, or one that doesn't list the book, gives a negative position and is
            // skipped.
            int position = adapter == null ? -1 : adapter.indexOfItem(book);
            if (position >= 0) {
                adapter.notifyItemChanged(position, payload);
            }
        }
    }
}
