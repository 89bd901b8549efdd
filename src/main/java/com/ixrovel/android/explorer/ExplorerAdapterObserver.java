/*
 * Registered on the adapter by AbsExplorerFragment; only the general onChanged is overridden, so
 * range notifications such as item inserts leave the label unchanged.
 */
package com.ixrovel.android.explorer;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

/**
 * Shows the folder an explorer lists in its header, each time the listing changes.
 */
public class ExplorerAdapterObserver extends RecyclerView.AdapterDataObserver {
    private final FileExplorerAdapter adapter;
    protected final TextView textView;

    ExplorerAdapterObserver(FileExplorerAdapter adapter, TextView textView) {
        this.adapter = adapter;
        this.textView = textView;
    }

    @Override
    public void onChanged() {
        // The header may be missing from the layout; the observer then does nothing.
        if (textView != null) {
            updateLabel(adapter.getPath());
        }
    }

    protected void updateLabel(String label) {
        textView.setText(label);
    }
}
