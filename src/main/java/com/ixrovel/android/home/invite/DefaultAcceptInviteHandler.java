/*
 * An accept handler with nothing of its own; it reuses the parent's share and contact toasts.
 */
package com.ixrovel.android.home.invite;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.util.network.MnoHttpClient;

public final class DefaultAcceptInviteHandler extends AcceptInviteHandler {
    public DefaultAcceptInviteHandler(FeedCallback feedCallback, MnoActivity activity, MnoHttpClient client) {
        super(feedCallback, activity, client);
    }
}
