/*
 * Gives the app's lists their layout manager: a new vertical, top-to-bottom MnoLinearLayoutManager
 * on each call.
 */
package com.ixrovel.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Layout managers of the app's lists.
 */
public final class LayoutManagers {

    private LayoutManagers() {
    }

    /** A vertical list. */
    public static RecyclerView.LayoutManager create(Context context) {
        return new MnoLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Same as create, under a second name; each call still builds a new manager.
     */
    public static RecyclerView.LayoutManager createLayoutManager(Context context) {
        return create(context);
    }
}
