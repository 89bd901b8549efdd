/*
 * A LinearLayoutManager whose layout pass survives an IndexOutOfBoundsException: super does the
 * layout, and the failure is logged rather than thrown.
 */
package com.ixrovel.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import logging.core.Logger;

/**
 * The app's linear layout manager: a layout pass that meets an adapter changed under it is
 * logged and skipped instead of ending the app (the next pass lays the new items out).
 */
public class MnoLinearLayoutManager extends LinearLayoutManager {

    public MnoLinearLayoutManager(Context context) {
        super(context);
    }

    public MnoLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception from super still
        // propagates. The skipped pass is not retried here, and the warning carries the exception.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.warn("layout of a changed adapter skipped", e);
        }
    }
}
