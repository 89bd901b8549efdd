/*
 * Holds one store-filter row and turns a tap on it into a filter on the purchases screen. The
 * adapter sets purchaseFilter, and viewClicked hands it to MyPurchasesActivity.filterByCriteria.
 * The listener and selection manager are passed on to the base holder.
 */
package com.ixrovel.android.purchases.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.opds.filter.PurchaseFilter;
import com.ixrovel.android.purchases.activities.MyPurchasesActivity;
import com.ixrovel.widgets.CheckableLinearLayout;
import com.multiselect.recycler.selection.MultiSelectionManager;

/**
 * A row of the store filters; a tap shows the purchases of that store. Its views are bound by
 * {@link PurchasedFilterViewHolder_ViewBinding}.
 */
public final class PurchasedFilterViewHolder extends ViewHolder {
    TextView titleView;
    TextView subtitleView;
    /** The whole (checkable) row. */
    CheckableLinearLayout itemView;

    /**
     * Must be set before the row is tapped, because a null filter would be passed to the activity
     * unchanged.
     */
    PurchaseFilter purchaseFilter;
    private final MyPurchasesActivity activity;

    @SuppressWarnings("unchecked")
    PurchasedFilterViewHolder(PurchasedFilterAdapter adapter, LibraryActivity2 listener, View view, MultiSelectionManager selector, MyPurchasesActivity activity) {
        super((RecyclerView.Adapter) adapter, listener, view, selector);
        this.activity = activity;
    }

    @Override
    public void viewClicked(View clickedView) {
        // Does not call the base viewClicked, so a tap only filters.
        activity.filterByCriteria(purchaseFilter);
    }
}
