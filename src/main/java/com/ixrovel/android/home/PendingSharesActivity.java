/*
 * Shows a feed of shared books whose rows carry accept and decline invite actions, and reports to
 * its caller whether the feed was reloaded. The feed URL travels in the "URL" intent extra set by
 * newIntent, and reloadFeed reads it again each time. Opening an entry starts the book info screen
 * for a result. An OK result from that screen, or an invite handler calling reloadFeed, reloads
 * the feed and sets reloadPending. When the user leaves with back, that flag becomes RESULT_OK.
 */
package com.ixrovel.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.home.adapters.SharedBookAdapter;
import com.ixrovel.android.home.invite.AcceptInviteHandler;
import com.ixrovel.android.home.invite.DeclineInviteHandler;
import com.ixrovel.android.home.invite.DefaultAcceptInviteHandler;
import com.ixrovel.android.home.invite.InviteActionHandler;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.activities.OpdsBookInfosActivity;
import com.ixrovel.android.opds.activities.OpdsViewerActivity;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;

/**
 * Lists the books recommended by friends; the feed is reloaded when a book's info screen reports changes.
 */
public class PendingSharesActivity extends OpdsViewerActivity implements InviteActionHandler.FeedCallback {

    /**
     * Set by any reload and never cleared afterwards, so one reload is enough for back to report
     * RESULT_OK.
     */
    protected boolean reloadPending = false;

    @Override
    protected OpdsFeedRecyclerViewAdapter createAdapter(MnoActivity activity, Context context, OpdsDocument feed, OpdsFeedRecyclerViewAdapter.FeedListener listener, boolean reuseView) {
        OpdsFeedRecyclerViewAdapter adapter = new SharedBookAdapter(activity, context, feed, listener);
        // Each of the three invite handlers gets this activity in two argument positions, because
        // it is also the FeedCallback. Each also gets the client's HTTP client.
        adapter.setActionHandlers(new AcceptInviteHandler(this, this, client.httpClient), new DeclineInviteHandler(this, this, client.httpClient), new DefaultAcceptInviteHandler(this, this, client.httpClient));
        return adapter;
    }

    public static Intent newIntent(Activity activity, String url) {
        Intent intent = new Intent(activity, PendingSharesActivity.class);
        intent.putExtra("URL", url);
        return intent;
    }

    @Override
    public void reloadFeed() {
        reloadPending = true;
        // Reloads from the URL extra stored by newIntent. If the extra is absent, null is passed
        // straight to loadUrl.
        loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public String buildTitle() {
        return getString(R.string.my_friends_recommend).toUpperCase();
    }

    @Override
    public void onBackPressed() {
        if (reloadPending) {
            // The result is set before delegating to super, which may finish the activity. It must
            // be in place before the activity finishes.
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected final void initSidePanelControllerState() {
        sidePanelController.reset();
    }

    @Override
    public void onStart() {
        super.onStart();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected final void pushDocumentToStack() {

    }

    @Override
    protected final void openOpdsBookEntry(OpdsEntry entry) {
        // Started for a result under requestCode(), so that onActivityResult can recognise replies
        // from the book info screen.
        startActivityForResult(OpdsBookInfosActivity.createIntent(this, entry), requestCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply to requestCode() reloads. Every other result, including a cancelled
        // info screen, goes to the base class.
        if (requestCode == requestCode() && resultCode == Activity.RESULT_OK) {
            // OpdsBookInfosActivity has made some actions
            reloadFeed();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Protected, so a subclass can pick another value. The launch and the check both call it, so
     * they stay in step.
     */
    protected int requestCode() {
        return 1;
    }

    @Override
    public EmptyListArea getEmptyListArea() {
        return EmptyListArea.PENDING_SHARES_RESULT;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without calling super, so no items from the base class are added to the
        // menu.
        return true;
    }

    @Override
    protected final View.OnClickListener createItemClickListener() {
        return (View v) -> {
            if (v.getTag() == null) return;
            if (v.getTag() instanceof OpdsEntry) {
                openOpdsBookEntry((OpdsEntry) v.getTag());
            }
        };
    }

}
