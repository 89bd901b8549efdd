/*
 * Adapter over a list of MetadataItem where each row's inflated root must be a CompoundButton.
 * Every row starts checked, and unchecking one calls the removal listener with that row's item.
 * The adapter never takes items out of its list itself; only add changes it here.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.List;

/**
 * The tags (or other metadata) of a document as ticked chips; unticking one removes it through the
 * listener.
 */
public final class MetadataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of the item the user removed. */
    public interface ItemRemovalListener {
        void onItemRemoved(MetadataItem item);
    }

    private final List<MetadataItem> items;
    private final LayoutInflater inflater;
    private final int layoutId;
    private final ItemRemovalListener listener;

    public MetadataAdapter(Context context, List<MetadataItem> items, int layoutId, ItemRemovalListener listener) {
        // The caller's list is used directly, so add writes into it.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /** Adds an item (none twice) and shows it. */
    public void add(MetadataItem item) {
        // Duplicates are detected with equals. With 2 items, a new one goes to index 2, the
        // position reported to RecyclerView.
        if (!items.contains(item)) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MetadataItem item = items.get(position);
        CompoundButton chip = (CompoundButton) holder.itemView;
        // The previous listener is dropped before setChecked, so re-checking a recycled chip
        // cannot reach the callback captured for its earlier item.
        chip.setOnCheckedChangeListener(null);
        chip.setText(item.getLabel());
        chip.setChecked(true);
        chip.setOnCheckedChangeListener((button, checked) -> {
            if (!checked) {
                // The listener is called without a null check, so one must be given to the
                // constructor.
                listener.onItemRemoved(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
