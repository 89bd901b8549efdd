/*
 * Static helper that clears a view's animation, translations and scroll offset; a null view is
 * ignored.
 */
package com.ixrovel.android.utils;

import android.view.View;

/**
 * View animation helpers.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /** Stops any animation of the view and puts it back at its place. */
    public static void resetViewPos(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.scrollTo(0, 0);
    }
}
