/*
 * Adds no behavior of its own: each call goes to ContextStringResolver, which reads the given
 * context's string resources.
 */
package com.ixrovel.utils;

import android.content.Context;

/**
 * A {@link ContextStringResolver}, under the name its caller uses.
 */
public final class AndroidStringResolver extends ContextStringResolver {

    public AndroidStringResolver(Context context) {
        super(context);
    }
}
