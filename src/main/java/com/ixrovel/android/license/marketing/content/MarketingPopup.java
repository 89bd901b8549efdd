/*
 * Decides once per popup instance whether to offer a marketing popup. It then fetches the next
 * campaign off the main thread and hands it, with the content check for its page, to a result
 * consumer. shouldShow must run before show, because it sets the asked flag so that later checks
 * on the same popup return false. When there is no campaign or the fetch fails, the dismissed
 * callback is called directly. onDismiss calls it when the dialog closes.
 */
package com.ixrovel.android.license.marketing.content;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.license.marketing.MarketingManager;
import com.ixrovel.android.license.marketing.MarketingOperation;
import com.ixrovel.android.popups.PopupDismissedCallback;
import com.ixrovel.android.popups.PopupPresenter;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the page of the next marketing campaign in a dialog, once per campaign, when the page can
 * be reached.
 */
public final class MarketingPopup implements PopupPresenter {
    private final MarketingManager manager;
    /**
     * Used to bind both requests to the activity's lifecycle, so they end when the screen goes
     * away.
     */
    final MnoActivity activity;
    private boolean asked;

    public MarketingPopup(final MarketingManager manager, final MnoActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    /**
     * The licence server is asked once per screen, when the popup is shown.
     */
    @Override
    public boolean shouldShow() {
        // A null manager means nothing can be fetched, so the popup never shows. The asked flag
        // makes a second call return false even when the first show found no campaign.
        if (asked || manager == null) {
            return false;
        }
        asked = true;
        return true;
    }

    /**
     * Asks the licence server for the next campaign off the main thread, then shows its page when
     * it can be reached; without a campaign the popup is dismissed at once.
     */
    @Override
    public void show(final PopupDismissedCallback callback) {
        // A Maybe fits a campaign that may not exist. An empty result completes without a value
        // and runs the third callback, which dismisses at once; a failure does the same through
        // the second.
        Maybe.fromCallable(manager::fetchNextOperation)
                .compose(activity.<MarketingOperation>bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(operation -> {
                    // The campaign is marked shown before its page is checked, so it counts as
                    // shown even when the page can't be reached.
                    manager.setShown(operation);
                    // defer builds the content check only on subscription, so the network work
                    // runs on the io scheduler and the result reaches the consumer on the main
                    // thread.
                    Observable.defer(new ContentFetchCallable(operation)).compose(activity.<NetworkUtils.NetworkStatus>bindToLifecycle())
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MarketingResultConsumer(this, operation, callback));
                }, error -> callback.onGlobalPopupDismissed(), callback::onGlobalPopupDismissed);
    }

    /**
     * The dialog was closed (its button or cancelled).
     */
    void onDismiss(final PopupDismissedCallback callback, final DialogInterface dialog) {
        dialog.dismiss();
        // The dialog is closed either way; only a non-null callback is told.
        if (callback != null) {
            callback.onGlobalPopupDismissed();
        }
    }

    /**
     * Opens the links of the campaign page in the browser.
     */
    static final class ContentWebViewClient extends WebViewClient {
        private final MarketingOperation operation;

        ContentWebViewClient(final MarketingPopup popup, final MarketingOperation operation) {
            this.operation = operation;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Only the campaign's own URL loads inside the WebView (returning false lets it load).
            // Any other link is sent outside the app, and returning true keeps the WebView from
            // loading it.
            if (url.equals(operation.contentUrl)) {
                return false;
            }
            BookariApplication.getInstance().startExternalIntent(url);
            return true;
        }
    }
}
