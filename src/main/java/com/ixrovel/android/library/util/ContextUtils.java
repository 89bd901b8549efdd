/*
 * Walks down getBaseContext links and stops at the first context implementing ActivityWrapper; a
 * context that is not a wrapper ends the walk. For example, a themed wrapper around a screen
 * yields the screen, while the application context yields null.
 */
package com.ixrovel.android.library.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the screen behind a context that may be wrapped (themed views, preferences).
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /** @return the screen the context belongs to, or null when it belongs to none */
    public static ActivityWrapper unwrap(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof ActivityWrapper)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof ActivityWrapper ? (ActivityWrapper) context : null;
    }
}
