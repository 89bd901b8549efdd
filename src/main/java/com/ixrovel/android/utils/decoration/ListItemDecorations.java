/*
 * Draws a divider between the rows of a vertically scrolling list, using the support library's
 * standard vertical divider and its default drawable.
 */
package com.ixrovel.android.utils.decoration;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A divider line between the items of a vertical list.
 */
public final class ListItemDecorations extends DividerItemDecoration {

    public ListItemDecorations(Context context) {
        // The orientation is fixed to vertical, so this decoration is meant only for lists laid
        // out top to bottom.
        super(context, LinearLayoutManager.VERTICAL);
    }
}
