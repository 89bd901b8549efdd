/*
 * Reports the result of accepting an invitation with a long toast. Shared-book entries get the
 * share wording, and every other entry type gets the contact wording.
 */
package com.ixrovel.android.home.invite;

import android.widget.Toast;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.util.network.MnoHttpClient;

public class AcceptInviteHandler extends InviteActionHandler {
    public AcceptInviteHandler(FeedCallback feedCallback, MnoActivity activity, MnoHttpClient client) {
        super(feedCallback, activity, client);
    }

    @Override
    protected final void onSuccess(OpdsEntry entry) {
        int textId;
        // Any view type other than SHARED_BOOK falls through to the contact message.
        if (entry.getViewType() == OpdsEntry.OpdsDocumentViewType.SHARED_BOOK) {
            textId = R.string.share_accept_success;
        } else {
            textId = R.string.contact_accept_success;
        }
        Toast.makeText(this.activity, textId, Toast.LENGTH_LONG).show();
    }

    @Override
    protected final void onError(OpdsEntry entry) {
        int textId;
        if (entry.getViewType() == OpdsEntry.OpdsDocumentViewType.SHARED_BOOK) {
            // Same split as on success: only SHARED_BOOK entries get the share text.
            textId = R.string.share_accept_error;
        } else {
            textId = R.string.contact_accept_error;
        }
        Toast.makeText(this.activity, textId, Toast.LENGTH_LONG).show();
    }
}
