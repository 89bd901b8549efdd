/*
 * Passes a book's download progress from a broadcast to every row of the purchases list that shows
 * that book. It looks the book up by id and builds the row identifier the same way
 * BookPurchaseItem does. It then scans each adapter's items and notifies every matching position,
 * with the percentage carried in a RefreshPayload.
 */
package com.ixrovel.android.purchases.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.RefreshPayload;
import com.ixrovel.android.purchases.adapters.PurchasedBookAdapter;
import com.ixrovel.android.purchases.model.BookPurchaseItem;
import com.ixrovel.android.purchases.model.PurchaseItem;

import java.util.Collection;
import java.util.List;

/**
 * Shows the download progress of a purchased book ("INTENT_STORED_FILE_PROGRESS_NOTIFY", extras
 * BOOK_ID and PROGRESS in percent) on its row of the purchases list.
 */
final class DownloadPurchaseBookBroadcastReceiver extends BroadcastReceiver {
    private final BookInfosLookup books;
    private final FormatSupplier adapters;

    DownloadPurchaseBookBroadcastReceiver(BookInfosLookup books, FormatSupplier adapters) {
        this.books = books;
        this.adapters = adapters;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing BOOK_ID extra looks up id -1, and if no book is found the broadcast is
        // ignored.
        BookInfos book = books.findById(intent.getIntExtra("BOOK_ID", -1));
        if (book == null) {
            return;
        }
        // The store name plays no part in the identifier, so null is enough here. A book with id
        // 12 gives "book:12", which the store-only rows ("store:...") never match.
        String identifier = new BookPurchaseItem(book, null).getIdentifier();
        int progress = intent.getIntExtra("PROGRESS", 0);
        // The supplier's result is cast to a collection of PurchasedBookAdapter, and any other
        // element type throws ClassCastException.
        for (Object o : (Collection<?>) adapters.get()) {
            PurchasedBookAdapter adapter = (PurchasedBookAdapter) o;
            List<?> items = adapter.getItems();
            // There is no break, so every row showing the same book is updated. For example,
            // PROGRESS 40 reaches each "book:12" row.
            for (int i = 0; i < items.size(); i++) {
                if (identifier.equals(((PurchaseItem) items.get(i)).getIdentifier())) {
                    adapter.notifyItemChanged(i, new RefreshPayload(progress));
                }
            }
        }
    }
}
