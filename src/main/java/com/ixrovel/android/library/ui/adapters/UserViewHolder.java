/*
 * Holds one row of a share list, whose item may be a SelectableItem. After the base click
 * handling, the item's own selected flag is copied from the selection manager. The share popup's
 * SelectionHandler is then refreshed, if the supplier gives one.
 */
package com.ixrovel.android.library.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.common.functions.FormatSupplier;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.view.SelectionHandler;
import com.multiselect.recycler.selection.MultiSelectionManager;

/**
 * A user (or group) of a share list: avatar and name.
 */
public class UserViewHolder extends ViewHolder {
    /** The row (disabled for the user himself where users are picked). */
    public final View root;
    public TextView userNameView;
    public ImageView avatarView;
    /** The list's selection (the share popup's: its validate button follows the selection). */
    private final FormatSupplier<?> handlerFactory;

    @SuppressWarnings("unchecked")
    public UserViewHolder(ItemListAdapter<?, ?> adapter, FormatSupplier<?> handlerFactory, View itemView, MultiSelectionManager selection) {
        super((RecyclerView.Adapter) adapter, null, itemView, selection);
        this.root = itemView;
        this.handlerFactory = handlerFactory;
    }

    /** A tap ticks or unticks the row's member, then the list's selection is told of it. */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int position = getAdapterPosition();
        // getItem returns null for an out-of-range position such as NO_POSITION (-1), and null
        // fails the instanceof test, so nothing is updated then.
        Object item = ((ItemListAdapter<?, ?>) (Object) adapter).getItem(position);
        if (item instanceof SelectableItem) {
            ((SelectableItem<?>) item).setSelected(multiSelector.isSelected(position));
        }
        // The supplier is asked twice. A null supplier, or one that gives no SelectionHandler,
        // skips the refresh.
        if (handlerFactory != null && handlerFactory.get() instanceof SelectionHandler) {
            ((SelectionHandler<?>) handlerFactory.get()).refresh();
        }
    }
}
