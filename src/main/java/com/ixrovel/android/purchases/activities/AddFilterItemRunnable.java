/*
 * Posted after each delivered purchase, this makes sure the filter panel has a filter for the
 * purchase's DRM and store, and shows the filter menu item when it adds one.
 */
package com.ixrovel.android.purchases.activities;

import com.ixrovel.android.opds.filter.PurchaseFilter;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.android.utils.ViewUtils;

final class AddFilterItemRunnable implements Runnable {
    private final PurchasesLoader loader;
    private final PurchaseItem purchase;

    AddFilterItemRunnable(PurchasesLoader loader, PurchaseItem purchase) {
        this.loader = loader;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        PurchasesLoader loader = this.loader;
        PurchaseItem purchase = this.purchase;
        PurchaseFilter storeFilter = PurchaseFilter.ofStore(purchase.getDrm(), purchase.getStoreName());
        // Membership is decided by PurchaseFilter.equals; a filter already in the list leaves both
        // the list and the menu item alone.
        if (!loader.filterAdapter.getItems().contains(storeFilter)) {
            loader.filterAdapter.addItem(storeFilter);
            ViewUtils.setItemVisible(loader.menuItem, true);
        }
    }
}
