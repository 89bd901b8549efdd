/*
 * Acts as the DRM-manager callback during a purchases load. Each BookInfos it receives is paired
 * with the name of its store, found in the library by store id, and passed to filterAndEmit as a
 * BookPurchaseItem on the loader's emitter. An unknown store id gives a null store name.
 */
package com.ixrovel.android.purchases.activities;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.BookStore;
import com.ixrovel.android.purchases.model.BookPurchaseItem;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.drm.Callback;
import io.reactivex.ObservableEmitter;

final class BookInfosListener implements Callback {
    private final PurchasesLoader loader;
    private final ObservableEmitter emitter;

    BookInfosListener(PurchasesLoader loader, ObservableEmitter emitter) {
        this.loader = loader;
        this.emitter = emitter;
    }

    @Override
    public final void onResult(Object value) {
        PurchasesLoader loader = this.loader;
        ObservableEmitter emitter = this.emitter;
        BookInfos bookInfos = (BookInfos) value;
        BookStore bookStore = loader.libraryService.findBookStore(bookInfos.storeId);
        String storeName = bookStore != null ? bookStore.name : null;

        PurchaseItem purchaseItem = new BookPurchaseItem(bookInfos, storeName);
        loader.filterAndEmit(purchaseItem, emitter);
    }
}
