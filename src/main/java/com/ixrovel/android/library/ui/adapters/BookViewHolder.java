/*
 * Row holder for a book in the library list, wrapping a FilteredListAdapter. It registers the
 * cover for clicks and long clicks on top of the base listeners. Clicks on the cover in a
 * BookThumbnailAdapter open the details; any other click goes to the adapter with the row's
 * position. Thumbnail lists also get a details menu entry.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.List;

/**
 * A book's row (thumbnail, list or details) in the library list. Every view is optional: each
 * layout has only some of them. A tap opens the book through the adapter; a tap on the cover, or
 * the overflow menu's entry, opens the book's details (the tip {@code Tip.LIBRARY_BOOK_INFO}).
 */
public class BookViewHolder extends ViewHolder {
    /** The book shown, set on each bind. */
    public BookInfos book;
    /** The display mode the row was bound in. */
    public ViewType viewType;

    @Nullable public ViewGroup blocItem;
    @Nullable public CardView coverCardView;
    @Nullable public FrameLayout coverArea;
    @Nullable public ImageView coverView;
    @Nullable public TextView noCoverTitleView;
    @Nullable public TextView titleView;
    @Nullable public TextView authorView;
    @Nullable public TextView creationDate;
    @Nullable public TextView expirationDate;
    @Nullable public ImageView ratingView;
    @Nullable public ImageView formatView;
    @Nullable public ImageView storeLogo;
    @Nullable public ArcProgress arcProgress;
    @Nullable public ProgressBar downloadProgress;
    @Nullable public TextView cloudStatusView;
    @Nullable public TextView tagsView;
    @Nullable public TextView collectionsView;
    @Nullable public TextView shareView;

    /**
     * Kept typed as FilteredListAdapter so clicks and details can reach it, while the base class
     * gets it as a plain RecyclerView adapter.
     */
    private final FilteredListAdapter<?, ?> listAdapter;

    public BookViewHolder(FilteredListAdapter<?, ?> adapter, LibraryActivity2 host, View itemView) {
        // The selection manager comes from the adapter's selector.
        super(asRowAdapter(adapter), host, itemView, adapter.getSelector());
        this.listAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.Adapter<? extends ViewHolder> asRowAdapter(FilteredListAdapter<?, ?> adapter) {
        return (RecyclerView.Adapter) adapter;
    }

    @Override
    public void initViewListeners(View itemView) {
        super.initViewListeners(itemView);
        // Layouts without a cover skip this, so their rows react only through the base listeners.
        View cover = itemView.findViewById(R.id.cover);
        if (cover != null) {
            cover.setOnClickListener(this);
            cover.setOnLongClickListener(this);
        }
    }

    @Override
    public void viewClicked(View clickedView) {
        // Only a thumbnail adapter opens details from the cover; in other adapters a cover click
        // falls through to the normal row click.
        if (clickedView.getId() == R.id.cover && listAdapter instanceof BookThumbnailAdapter) {
            ((BookThumbnailAdapter) listAdapter).openDetails(book);
        } else {
            // getAdapterPosition can be RecyclerView.NO_POSITION, that is -1, while the row is
            // being removed or rebound; the adapter gets the value as it is.
            listAdapter.onClick(getAdapterPosition());
        }
    }

    @Override
    protected void populateMenuItems(List<MenuEntry> menuItems) {
        // The info entry is added only for thumbnail adapters, so other lists get no extra entry
        // here.
        if (listAdapter instanceof BookThumbnailAdapter) {
            menuItems.add(new MenuEntry(context, R.string.infos_label, 0, item -> {
                ((BookThumbnailAdapter) listAdapter).openDetails(book);
                // Returning true marks the menu click as handled.
                return true;
            }));
        }
    }
}
