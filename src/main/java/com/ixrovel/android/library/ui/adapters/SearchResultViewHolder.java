/*
 * Holds one row of the search results. Unlike the other holders, it takes its selection manager
 * from the adapter's getSelector, which may be null. A tap is forwarded with the row's adapter
 * position to the ItemClickListener when one is given.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.SearchResult;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.widgets.CheckableLinearLayout;

/**
 * A row of the reader's search results: the text around the hit, its page, and the chapter when
 * it changes; a tap is passed to the click listener.
 */
public class SearchResultViewHolder extends ViewHolder {
    public ViewGroup tocInfos;
    public TextView parentTocView;
    public TextView currentTocView;
    public TextView textView;
    public TextView pageNumber;
    public CheckableLinearLayout backgroundView;
    /** The result shown, set on each bind. */
    public SearchResult searchResult;

    private final ItemClickListener clickListener;

    @SuppressWarnings("unchecked")
    public SearchResultViewHolder(ItemListAdapter<?, ?> adapter, LibraryActivity2 host, View itemView, ItemClickListener clickListener) {
        super((RecyclerView.Adapter) adapter, host, itemView, adapter.getSelector());
        this.clickListener = clickListener;
    }

    @Override
    public void viewClicked(View clickedView) {
        if (clickListener != null) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row is being removed, and
            // the listener receives it as is.
            clickListener.onClick(getAdapterPosition());
        }
    }
}
