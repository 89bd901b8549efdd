/*
 * Carries the context from which the LCP dialogs take their texts.
 */
package com.ixrovel.drm.lcp;

import android.content.Context;

/**
 * What the reader's LCP dialogs need: the context their texts come from.
 */
public final class LcpHelper {

    public final Context context;

    public LcpHelper(Context context) {
        this.context = context;
    }
}
