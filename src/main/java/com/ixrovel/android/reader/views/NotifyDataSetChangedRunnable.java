/*
 * Wraps a ListPanel so that its adapter can be told its data changed from a posted Runnable; of is
 * the only way to build one.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.view.ListPanel;

final class NotifyDataSetChangedRunnable implements Runnable {
    private final ListPanel adapter;

    @Override
    public final void run() {
        adapter.adapter.notifyDataSetChanged();
    }

    private NotifyDataSetChangedRunnable(ListPanel adapter) {
        this.adapter = adapter;
    }

    static Runnable of(ListPanel adapter) {
        return new NotifyDataSetChangedRunnable(adapter);
    }
}
