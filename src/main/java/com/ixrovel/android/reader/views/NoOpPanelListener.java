/*
 * A shared panel state listener that ignores every change, for use where a panel needs a listener
 * but nothing should react.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.view.reader.Panel;

final class NoOpPanelListener implements Panel.StateListener {
    static final Panel.StateListener INSTANCE = new NoOpPanelListener();

    private NoOpPanelListener() {
    }

    @Override
    public final void onStateChanged(Panel.State state) {
    }
}
