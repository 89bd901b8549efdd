/*
 * Looks up each row view once, when the holder is made, so binding reuses the references. The row
 * layouts share these ids but not every view, so a null field means that row kind has no such
 * view, and binders check for it.
 */
package com.ixrovel.android.opds.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * The views of one row of an OPDS feed list; a view the row's layout lacks stays null.
 */
public final class OpdsEntryViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView authorView;
    public final ImageView coverView;
    public final ImageView avatarView;
    public final TextView actionView;
    public final TextView countView;
    public final ViewGroup buttons;
    public final View moreButton;

    public OpdsEntryViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title_view);
        authorView = (TextView) view.findViewById(R.id.author);
        coverView = (ImageView) view.findViewById(R.id.cover);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        // The cloud_status view serves as the row's action label.
        actionView = (TextView) view.findViewById(R.id.cloud_status);
        countView = (TextView) view.findViewById(R.id.nb_items);
        buttons = (ViewGroup) view.findViewById(R.id.buttons);
        moreButton = view.findViewById(R.id.more_btn);
    }
}
