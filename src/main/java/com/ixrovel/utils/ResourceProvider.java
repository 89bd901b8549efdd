/*
 * Has no code beyond its constructor; string lookups run in ContextStringResolver against the
 * given context.
 */
package com.ixrovel.utils;

import android.content.Context;

/**
 * A {@link ContextStringResolver}, under the name its caller uses.
 */
public final class ResourceProvider extends ContextStringResolver {

    public ResourceProvider(Context context) {
        super(context);
    }
}
