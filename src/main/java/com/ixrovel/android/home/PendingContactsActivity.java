/*
 * Provides a variant of the pending shares screen for contact invitations. It swaps in a
 * ContactAdapter whose accept, decline and default-accept handlers share the client's HTTP client.
 * It titles itself with the upper-cased pending contacts string and uses its own empty-list area
 * and request code 2. createPendingContactsIntent passes the feed address in the URL extra.
 */
package com.ixrovel.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.home.adapters.ContactAdapter;
import com.ixrovel.android.home.invite.AcceptInviteHandler;
import com.ixrovel.android.home.invite.DeclineInviteHandler;
import com.ixrovel.android.home.invite.DefaultAcceptInviteHandler;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsDocument;

public class PendingContactsActivity extends PendingSharesActivity {

    @Override
    protected final OpdsFeedRecyclerViewAdapter createAdapter(MnoActivity activity, Context context, OpdsDocument document, OpdsFeedRecyclerViewAdapter.FeedListener listener, boolean pendingLayouts) {
        final ContactAdapter contactAdapter = new ContactAdapter(activity, context, document, listener);
        contactAdapter.setActionHandlers(new AcceptInviteHandler(this, this, client.httpClient), new DeclineInviteHandler(this, this, client.httpClient), new DefaultAcceptInviteHandler(this, this, client.httpClient));
        return contactAdapter;
    }

    @Override
    public final String buildTitle() {
        // toUpperCase without a locale argument uses the device's default locale.
        return getString(R.string.pending_contacts_title).toUpperCase();
    }

    @Override
    public final EmptyListArea getEmptyListArea() {
        return EmptyListArea.PENDING_CONTACTS_RESULT;
    }

    public static Intent createPendingContactsIntent(Activity activity, String url) {
        final Intent intent = new Intent(activity, PendingContactsActivity.class);
        intent.putExtra("URL", url);
        return intent;
    }

    @Override
    protected final int requestCode() {
        // Returns 2, distinguishing this screen from the home screen's request code 1 for pending
        // shares.
        return 2;
    }
}
