/*
 * A RecyclerView that swaps itself with an empty view while its adapter has no items, watching the
 * adapter through a data observer. It can also use a grid whose number of columns follows the
 * view's width. The width comes in through onSizeChanged, and the column width and minimum are set
 * in setGridLayoutManager.
 */
package com.ixrovel.android.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A recycler view that shows an "empty" view in its place while its adapter has no items, and can
 * lay its items out in as many columns of a given width as fit.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    private int columnWidth;
    private int minColumns = 1;

    /**
     * Only the callbacks that can change the item count are handled. Plain item changes and moves
     * leave the count as it is.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // The observer is taken off the old adapter so its later changes can't toggle this
            // view's empty state.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // The empty state is rechecked at once, because the new adapter may already be empty or
        // full.
        updateEmptyView();
    }

    /** The view shown instead of the list while it is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Without an empty view, the list's own visibility is never changed here.
        if (emptyView == null) {
            return;
        }
        // A missing adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    /**
     * Lays the items out in a grid of as many columns of the given width as fit, at least
     * minColumns.
     *
     * @param orientation {@link RecyclerView#VERTICAL} or {@link RecyclerView#HORIZONTAL}
     * @param columnWidthId dimension resource of a column's width
     */
    public void setGridLayoutManager(int orientation, int columnWidthId, int minColumns) {
        this.columnWidth = getResources().getDimensionPixelSize(columnWidthId);
        // The minimum is raised to at least 1, so a 0 or negative argument still gives one column.
        this.minColumns = Math.max(1, minColumns);
        setLayoutManager(new GridLayoutManager(getContext(), this.minColumns, orientation, false));
        // Before the first layout the width is 0, so this does nothing and onSizeChanged sets the
        // real count later.
        updateSpanCount(getWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateSpanCount(width);
    }

    private void updateSpanCount(int width) {
        // The count is the number of whole columns that fit, with the minimum as a floor. For
        // example, a width of 1080 with 300-pixel columns gives 3, and a width of 500 with a
        // minimum of 2 gives 2.
        if (columnWidth > 0 && width > 0 && getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).setSpanCount(Math.max(minColumns, width / columnWidth));
        }
    }
}
