package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * STAND-IN for Firebase Dynamic Links (not served by any registry): the deep link a dynamic link
 * resolved to.
 */
public final class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(final Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
