/*
 * Puts off inflating a panel's view stub until the panel is first needed, builds the panel through
 * an overridable factory, and lets subclasses configure it once and react before it opens. Hiding
 * before the first show does nothing.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.ixrovel.android.library.view.reader.Panel;

public abstract class LazyPanelView {
    Panel panel;
    private final ViewStub stub;
    Context context;

    protected LazyPanelView(ViewStub stub) {
        this.stub = stub;
        this.context = stub.getContext();
    }

    public final void hidePanel() {
        if (panel != null) {
            panel.setState(Panel.State.Disabled);
        }
    }

    protected final void showPanel() {
        Panel panel = getPanel();
        // A panel that is already active is left alone, so onPanelOpened runs only when the panel
        // goes from closed to open.
        if (!panel.state.isActive()) {
            onPanelOpened();
            panel.setState(Panel.State.Enabled);
        }
    }

    // Inflates the stub on first use.
    protected Panel getPanel() {
        // A ViewStub can be inflated only once. The panel is stored before configurePanel, so
        // configurePanel can call getPanel without a second inflation.
        if (panel == null) {
            panel = createPanel(stub.inflate());
            configurePanel(panel);
        }
        return panel;
    }

    protected Panel createPanel(View panelView) {
        return new Panel(panelView);
    }

    protected abstract void onPanelOpened();

    protected abstract void configurePanel(Panel panel);
}
