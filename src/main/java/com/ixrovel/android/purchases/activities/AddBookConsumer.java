/*
 * Runs on the main thread for each purchase the loader emits. It queues the book into the grid
 * adapter unless the adapter already holds its identifier hash, then refreshes the grid and the
 * empty view. Last, it posts a task on the loader's handler that adds the purchase's store to the
 * filter list.
 */
package com.ixrovel.android.purchases.activities;

import android.os.Handler;
import android.os.Looper;

import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.purchases.model.PurchaseItem;
import io.reactivex.functions.Consumer;

final class AddBookConsumer implements Consumer {
    private final PurchasesLoader activityLoader;

    @Override
    public final void accept(Object o) {
        PurchasesLoader loader = this.activityLoader;
        PurchaseItem purchase = (PurchaseItem) o;
        if (!loader.booksAdapter.bookHashCodes.contains(purchase.getIdentifier().hashCode())) {
            new StringBuilder("Adding new book: ").append(purchase.getTitle());
            new Handler(Looper.getMainLooper()).post(() -> {
                loader.booksAdapter.addBook(purchase);
            });
        }
        loader.booksAdapter.notifyDataSetChanged();
        loader.emptyListArea.setArea(EmptyListArea.MY_PURCHASES);
        loader.handler.post(new AddFilterItemRunnable(loader, purchase));
    }

    AddBookConsumer(PurchasesLoader activityLoader) {
        this.activityLoader = activityLoader;
    }
}
