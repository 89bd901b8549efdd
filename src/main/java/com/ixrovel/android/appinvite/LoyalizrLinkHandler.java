/*
 * Holds the state shared by the invitation-link steps. resolveLink fetches the cloud's answer for
 * a link, and LoyalizrLinkMapper turns that answer into a SubscriptionResponse. signIn then stores
 * the subscription, and finish closes the progress dialog and the activity. The mapper, consumers
 * and completion action all call back into this handler.
 */
package com.ixrovel.android.appinvite;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.bookari.apps.LoyalizrApp;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.sync.responses.SubscriptionResponse;
import com.ixrovel.util.CrashReports;

import io.reactivex.Observable;

/**
 * Signs the cloud account in from an invitation link: the link (an address of the cloud's
 * loyalizr token call) is read, and the account its answer names becomes the signed-in one.
 */
public final class LoyalizrLinkHandler {
    public final BookariApplication app;
    public final MnoActivity activity;
    /** Shown while the link resolves. */
    public MaterialDialog progressDialog;

    public LoyalizrLinkHandler(BookariApplication app, MnoActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    /**
     * @return the cloud's answer to the link; an error for a link that isn't the cloud's
     */
    public Observable<String> resolveLink(String link) {
        // A null link or one without LOYALIZR_PREFIX comes back as an error stream instead of a
        // thrown exception, so the chain's error step handles it.
        if (link == null || !link.startsWith(LoyalizrApp.LOYALIZR_PREFIX)) {
            return Observable.error(new IllegalArgumentException("not an invitation link: " + link));
        }
        // The fetch happens when resolveLink is called, not on subscription, so it runs on the
        // caller's thread. A null answer becomes an error stream.
        String answer = app.getCloudService().httpClient.newRequest(link).fetchContent();
        return answer == null ? Observable.<String>error(new IllegalStateException("no answer to " + link)) : Observable.just(answer);
    }

    /** Makes the account of the answer the signed-in one. */
    void signIn(SubscriptionResponse response) {
        // A failed response throws, with its first error as the message. The subscription is
        // stored only after this check passes.
        if (!response.getError().isSuccess()) {
            throw new IllegalStateException(String.valueOf(response.firstError()));
        }
        EndUserSubscription subscription = response.subscription;
        app.getCloudService().storeSubscription(subscription);
        CrashReports.setUser(subscription);
    }

    /** Closes the progress and the screen. */
    void finish() {
        // runOnUiThread lets finish be called from any thread. progressDialog may never have been
        // set, hence the null check.
        activity.runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            activity.finish();
        });
    }
}
