/*
 * Row holder for a note or bookmark in a list. The views are filled by its ViewBinding, and the
 * annotation field is left for the adapter to set.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.multiselect.recycler.selection.MultiSelectionManager;

/**
 * A row of a list of notes or bookmarks (the reader's panels): the note, its title, its page and
 * the avatar of its author.
 */
public class AnnotationViewHolder extends ViewHolder {
    /**
     * Not set in this class.
     */
    public Annotation annotation;
    public TextView titleView;
    public TextView pageNumberView;
    public ImageView avatarIcon;

    /**
     * The adapter is passed as a raw type, hence the suppressed unchecked warning.
     */
    @SuppressWarnings("unchecked")
    public AnnotationViewHolder(RecyclerView.Adapter adapter, LibraryActivity2 host, View itemView, MultiSelectionManager selection) {
        super(adapter, host, itemView, selection);
    }
}
