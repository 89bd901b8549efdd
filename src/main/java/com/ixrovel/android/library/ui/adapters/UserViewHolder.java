package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.multiselect.recycler.selection.MultiSelectionManager;

/**
 * A user (or group) of a share list: avatar and name.
 */
public class UserViewHolder extends ViewHolder {
    /** The row (disabled for the user himself where users are picked). */
    public final View root;
    public TextView userNameView;
    public ImageView avatarView;

    @SuppressWarnings("unchecked")
    public UserViewHolder(ItemListAdapter<?, ?> adapter, FormatSupplier<?> handlerFactory, View itemView, MultiSelectionManager selection) {
        super((RecyclerView.Adapter) adapter, null, itemView, selection);
        this.root = itemView;
    }
}
