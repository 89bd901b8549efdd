/*
 * Wraps a view that may be null, so chains of find and setText calls need no null checks. Once a
 * lookup misses, every later step acts on null and does nothing.
 */
package com.ixrovel.android.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Finds views under a root and sets them up; a view that isn't there is skipped.
 */
public final class ViewFinder {
    /** The view found, or null. */
    public final View view;

    public ViewFinder(View view) {
        this.view = view;
    }

    /** The view with that id under this one. */
    public ViewFinder find(int id) {
        return new ViewFinder(view == null ? null : view.findViewById(id));
    }

    public void setText(int resId) {
        // A view of any other type is skipped as well.
        if (view instanceof TextView) {
            ((TextView) view).setText(resId);
        }
    }

    public void setText(CharSequence text) {
        ViewUtils.setText(view, text);
    }
}
