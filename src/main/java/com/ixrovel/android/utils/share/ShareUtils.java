/*
 * Library-side entry points for sharing. Each forwards to ShareHelper, with the Context used as
 * the host.
 */
package com.ixrovel.android.utils.share;

import android.content.Context;

import com.ixrovel.android.library.model.ShareContent;

/**
 * Sharing of books from the library.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static String buildShareTitle(Context context, int count, String label) {
        return ShareHelper.buildTitle(context, count, label);
    }

    public static void share(Context context, ShareContent content) {
        ShareHelper.share(context, content);
    }
}
