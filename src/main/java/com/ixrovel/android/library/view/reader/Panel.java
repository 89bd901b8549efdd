/*
 * A panel backed by a root view, with two states. setState acts only on a real change: it stores
 * the new state, then onStateChanged shows or removes the root view and notifies the optional
 * listener. show and hide are shorthands for the two states. A subclass override of onStateChanged
 * that skips super leaves the visibility unchanged.
 */
package com.ixrovel.android.library.view.reader;

import android.view.View;

/**
 * A panel of the reader (highlight, search, ...) over its root view: shown while Enabled, gone
 * while Disabled. Each state change is passed to the state listener.
 */
public class Panel {

    public enum State {
        Disabled, Enabled;

        /**
         * True for Enabled only.
         */
        public boolean isActive() {
            return this != Disabled;
        }
    }

    /** Told of each new state. */
    public interface StateListener {
        void onStateChanged(State state);
    }

    public final View rootView;
    /**
     * Starts Disabled without touching the view, so calling hide() first does nothing: a root view
     * that is visible in its layout stays visible until the state really changes.
     */
    public State state = State.Disabled;
    public StateListener stateListener;

    public Panel(View rootView) {
        this.rootView = rootView;
    }

    public final View findView(int id) {
        return rootView.findViewById(id);
    }

    public final void show() {
        setState(State.Enabled);
    }

    public final void hide() {
        setState(State.Disabled);
    }

    public final void setState(State newState) {
        // When the state is unchanged, neither the visibility nor the listener is touched.
        if (state != newState) {
            state = newState;
            onStateChanged();
        }
    }

    /** Shows or hides the root view, then tells the listener. */
    protected void onStateChanged() {
        // GONE rather than INVISIBLE, so a hidden panel takes no layout space.
        rootView.setVisibility(state.isActive() ? View.VISIBLE : View.GONE);
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
