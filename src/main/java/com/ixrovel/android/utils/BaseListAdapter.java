/*
 * Object-typed list adapter whose items can be replaced all at once.
 */
package com.ixrovel.android.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose items can be replaced.
 */
public abstract class BaseListAdapter extends SimpleListAdapter<Object> {

    protected BaseListAdapter(Context context, Collection<?> items, int layoutId) {
        super(context, items, layoutId);
    }

    /** Replaces the items and redraws the list. */
    public void setItems(List items) {
        // The given list is copied, so later changes to the caller's list do not reach the
        // adapter; a null list throws.
        this.items = new ArrayList<Object>(items);
        notifyDataSetChanged();
    }
}
