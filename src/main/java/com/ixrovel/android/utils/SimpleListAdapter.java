/*
 * Base for BaseAdapter lists that keep their own copy of the items and a shared inflater.
 * Subclasses still write getView, using layoutId or layoutResId, which always hold the same value.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a list of items, each row inflated from one layout; subclasses bind the rows.
 *
 * @param <T> the item type
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    /** The row layout. */
    protected final int layoutId;
    /** The row layout (same as {@link #layoutId}). */
    protected final int layoutResId;
    protected List<T> items;

    protected SimpleListAdapter(Context context, Collection<? extends T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.layoutResId = layoutId;
        // Because the items are copied, later changes to the caller's collection don't show until
        // items is replaced; a null collection throws here.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they aren't stable when the list changes.
        return position;
    }
}
