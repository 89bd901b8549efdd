/*
 * Answers whether a book's gesture list turns off swiping or text selection.
 */
package com.hw.cookie.ebookreader.engine.readium;

/**
 * The gestures a book turns off (its package's "disable-gestures" meta: a space-separated list of
 * "swipe" and "selection").
 */
public final class ReadiumGestureConfig {

    private final String disabled;

    public ReadiumGestureConfig(String disabledGestures) {
        // Padding lets the first and last words match too, so "swipe" becomes " swipe "; null
        // disables nothing.
        this.disabled = " " + (disabledGestures == null ? "" : disabledGestures) + " ";
    }

    public boolean isSwipeDisabled() {
        return disabled.contains(" swipe ");
    }

    public boolean isSelectionDisabled() {
        return disabled.contains(" selection ");
    }
}
