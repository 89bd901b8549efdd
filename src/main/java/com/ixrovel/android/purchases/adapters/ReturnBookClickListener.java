/*
 * Handles a tap on a row's return button. It asks the DRM provider for the purchase's DRM type to
 * prepare the book, passing a purchases refresh as the callback. Only BookPurchaseItem purchases
 * are handled this way; any other kind is logged as a warning and sent to crash reporting.
 */
package com.ixrovel.android.purchases.adapters;

import android.util.Log;
import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.purchases.model.BookPurchaseItem;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.util.CrashReports;

import java.util.Collections;

final class ReturnBookClickListener implements View.OnClickListener {
    private final PurchasedBookAdapter adapter;

    private final PurchaseItem purchase;

    @Override
    public final void onClick(View v) {
        PurchasedBookAdapter adapter = this.adapter;
        PurchaseItem purchase = this.purchase;

        // The provider is looked up before the type check, so it is fetched on every tap.
        DrmProvider drmProvider = adapter.drmSystem.getProvider(purchase.getDrm());

        if (purchase instanceof BookPurchaseItem) {
            BookInfos book = ((BookPurchaseItem) purchase).bookInfos;
            // The activity serves as the context for preparation, and the runnable refreshes the
            // purchase list afterwards.
            drmProvider.prepareBook(book, adapter.activity, RefreshPurchasesRunnable.create(adapter.activity));
        } else {
            final String msg = "returnBook, no drmSystem found for book (" + purchase.getDrm() + ", " + purchase + ")";
            Log.w("PurchasesListAdapter", msg);
            CrashReports.report(new Exception(msg), Collections.emptyMap());
        }
    }

    /** Constructor
     * @param adapter The PurchasedBookAdapter
     * @param purchase The purchase*/
    ReturnBookClickListener(PurchasedBookAdapter adapter, PurchaseItem purchase) {
        this.adapter = adapter;
        this.purchase = purchase;
    }
}
