/*
 * Only passes the context up to ContextStringResolver, which does every lookup by resource name or
 * id.
 */
package com.ixrovel.utils;

import android.content.Context;

/**
 * A {@link ContextStringResolver}, under the name its caller uses.
 */
public final class DefaultStringResolver extends ContextStringResolver {

    public DefaultStringResolver(Context context) {
        super(context);
    }
}
