/*
 * Lists purchase filters as checkable rows. Each row shows the store name, the DRM type when it is
 * supported, and a checked state taken from the filter's selected flag. Both bind entry points go
 * through bindFilterViewHolder, which also stores the filter on the holder. Filters are sorted by
 * their natural order.
 */
package com.ixrovel.android.purchases.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.opds.filter.PurchaseFilter;
import com.ixrovel.android.purchases.activities.MyPurchasesActivity;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.Collections;
import java.util.List;

/**
 * Adapter listing the purchase filters.
 *
 * @see com.ixrovel.android.library.ui.adapters.ItemListAdapter
 */
public final class PurchasedFilterAdapter extends ItemListAdapter {

    private final MyPurchasesActivity activity;

    private final LayoutInflater inflater;

    /**
     * The context is used only to get the inflater; the activity is handed to each view holder.
     */
    public PurchasedFilterAdapter(MyPurchasesActivity activity, Context context, List<PurchaseFilter> purchaseFilters) {
        super(purchaseFilters, null);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    private void bindFilterViewHolder(PurchasedFilterViewHolder holder, int position) {
        super.bindItem(holder, position);

        PurchaseFilter purchaseFilter = (PurchaseFilter) getItem(position);
        // Keeping the filter on the holder lets the row reach its filter later without a position
        // lookup.
        holder.purchaseFilter = purchaseFilter;

        holder.titleView.setText(purchaseFilter.storeName);

        // The subtitle is set only when a DRM is present and supported; otherwise this method
        // leaves it unchanged.
        if ((purchaseFilter.drm != null) && purchaseFilter.drm.supportedDRM()) {
            holder.subtitleView.setText(purchaseFilter.drm.toString());
        }
        holder.itemView.setChecked(purchaseFilter.selected);
    }

    @Override
    protected final void sortItems(List objects) {
        // Uses PurchaseFilter's own comparison, so the list must contain only PurchaseFilter
        // objects.
        Collections.sort((List<PurchaseFilter>) objects);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.filters_item_opds_purchases, parent, false);
        PurchasedFilterViewHolder filterViewHolder = new PurchasedFilterViewHolder(this, null, v, null, activity);
        ButterKnife.bind(filterViewHolder, v);
        // The tag lets code that holds only the row view get back its holder.
        v.setTag(filterViewHolder);
        return filterViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFilterViewHolder((PurchasedFilterViewHolder) viewHolder, position);
    }

    @Override
    public final void bindItem(ViewHolder viewHolder, int position) {
        bindFilterViewHolder((PurchasedFilterViewHolder) viewHolder, position);
    }
}
