/*
 * Maps string resource names and ids to text through one context. lookup and resolve find a
 * resource by name at run time, while the two getString methods go straight to the context by id.
 */
package com.ixrovel.utils;

import android.content.Context;

import com.ixrovel.util.StringResolver;

/**
 * Resolves strings from a context's string resources; a key is a string resource name.
 */
public class ContextStringResolver implements StringResolver {

    private final Context context;

    public ContextStringResolver(Context context) {
        this.context = context;
    }

    /**
     * @return the string resource named key, or defValue when there is none
     */
    @Override
    public String lookup(String key, String defValue) {
        // getIdentifier returns 0 when the app's package has no string of that name, and the next
        // line turns that case into defValue.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? defValue : context.getString(id);
    }

    /**
     * @return the string resource named key, or the key itself when there is none
     */
    @Override
    public String resolve(String key) {
        // With defValue equal to key, a missing name comes back unchanged: resolve("title") gives
        // the resource's text or "title".
        return lookup(key, key);
    }

    @Override
    public String getString(int id) {
        return context.getString(id);
    }

    @Override
    public String getString(int id, Object... formatWith) {
        return context.getString(id, formatWith);
    }
}
