package com.ixrovel.android.reader.views.xpub;

import android.content.Context;

/**
 * The xpub page's "shareCallbacks" JavaScript interface (its calls are those of the page's script,
 * which the project does not hold).
 */
public final class ShareCallbacks {
    /** The context shares start from. */
    public ShareCallbacks(Context context) {
    }
}
