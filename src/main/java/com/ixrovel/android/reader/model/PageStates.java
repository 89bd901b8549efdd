/*
 * Keeps one state per page index in a SparseArray, with every access synchronized on the instance.
 * markLoaded and markPending go through the synchronized setState, and an index that is missing
 * reads as None.
 */
package com.ixrovel.android.reader.model;

import android.util.SparseArray;

/** Where each page of a page view stands: not asked, asked, shown, or to be drawn again. */
public final class PageStates {

    public enum PageState {
        None,
        Pending,
        Loaded,
        RequiresRefresh
    }

    private final SparseArray<PageState> states = new SparseArray<>();

    /** The state of a page (None when never set). */
    public synchronized PageState stateOf(int index) {
        // An index that was never set, or was dropped by discardPage or clear, gives None.
        return states.get(index, PageState.None);
    }

    public synchronized void setState(int index, PageState state) {
        states.put(index, state);
    }

    public void markLoaded(int index) {
        setState(index, PageState.Loaded);
    }

    public void markPending(int index) {
        setState(index, PageState.Pending);
    }

    /** Forgets a page (it is None again). */
    public synchronized void discardPage(int index) {
        states.remove(index);
    }

    /** Every page shown is to be drawn again. */
    public synchronized void invalidateAll() {
        for (int i = 0; i < states.size(); i++) {
            // Only Loaded pages become RequiresRefresh; Pending pages keep their state, so a page
            // that is still being asked for is not flagged twice.
            if (states.valueAt(i) == PageState.Loaded) {
                states.setValueAt(i, PageState.RequiresRefresh);
            }
        }
    }

    public synchronized void clear() {
        states.clear();
    }
}
