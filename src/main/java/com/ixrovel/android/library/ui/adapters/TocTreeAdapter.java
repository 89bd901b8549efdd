/*
 * Flattens a TocItem tree into the nodes list in depth-first order. It descends only into expanded
 * items and skips the root itself and any child that is not a TocItem. The expanded flag lives on
 * the TocItem objects, so it is shared by every user of the same tree. The subclass makes and
 * fills the rows through createTocItemView and bindTocItem.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of contents as a list: the entries of the expanded chapters, each with its depth; an
 * entry's children show when it is expanded.
 */
public abstract class TocTreeAdapter extends BaseAdapter {

    /** A listed entry and its depth (0 for the top chapters). */
    public static final class Node {
        public final TocItem item;
        public final int depth;

        Node(TocItem item, int depth) {
            this.item = item;
            this.depth = depth;
        }
    }

    protected final Context context;
    private final TocItem root;
    /** The entry the reader is at (may be null). */
    protected final TocItem current;
    private final List<Node> nodes = new ArrayList<>();

    /**
     * @param expand whether every chapter starts expanded
     */
    protected TocTreeAdapter(Context context, TocItem root, TocItem current, boolean expand) {
        this.context = context;
        this.root = root;
        this.current = current;
        // Expanding everything changes the tree's own items, not just this adapter's view of them.
        if (expand && root != null) {
            expandAll(root);
        }
        // The list is built even without a root, so a null root simply gives zero rows.
        rebuild();
    }

    private static void expandAll(TocItem item) {
        item.setExpanded(true);
        for (NavigationItem child : item.getChildren()) {
            if (child instanceof TocItem) {
                expandAll((TocItem) child);
            }
        }
    }

    /** Shows or hides the entry's children. */
    public final void toggleExpanded(TocItem item) {
        item.setExpanded(!item.isExpanded());
        rebuild();
        // The list is rebuilt before notifyDataSetChanged, so the ListView reads the new rows
        // rather than the old ones.
        notifyDataSetChanged();
    }

    private void rebuild() {
        nodes.clear();
        if (root != null) {
            addChildren(root, 0);
        }
    }

    /**
     * With A expanded (children A1, A2) and B collapsed (child B1), the list becomes A at depth 0,
     * A1 and A2 at depth 1, then B at depth 0.
     */
    private void addChildren(TocItem parent, int depth) {
        for (NavigationItem child : parent.getChildren()) {
            if (child instanceof TocItem) {
                TocItem item = (TocItem) child;
                nodes.add(new Node(item, depth));
                if (item.isExpanded()) {
                    addChildren(item, depth + 1);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Node getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever an entry is expanded or collapsed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createTocItemView(parent);
        Node node = nodes.get(position);
        // Each level is indented by 16dp.
        view.setPadding(node.depth * DisplayUtils.dipToPx(context, 16), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        bindTocItem(view, node);
        return view;
    }

    /** @return a new row view */
    public abstract View createTocItemView(ViewGroup parent);

    /** Fills a row with its entry. */
    public abstract void bindTocItem(View view, Node node);
}
