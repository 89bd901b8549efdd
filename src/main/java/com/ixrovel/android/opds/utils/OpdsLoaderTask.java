/*
 * Loads one OPDS feed for a host screen. load optionally shows a cancelable progress dialog and
 * the empty-list loading area, then calls fetchFeed on an IO thread and delivers the outcome on
 * the main thread. A parsed document goes to DocumentLoadedConsumer, an error to
 * LoadingErrorConsumer and completion to LoadingCompletedAction. Each of these receives the task
 * itself and reads its package-private fields, such as callbacks, dialog and parentEntry. The
 * cancelled flag is atomic because it is set from the UI side while fetchFeed reads it on the IO
 * thread.
 */
package com.ixrovel.android.opds.utils;

import android.app.Dialog;
import android.util.Log;

import com.hw.cookie.common.util.NullChecks;
import com.hw.cookie.ebookreader.model.BookStore;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.view.EmptyListController;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsFeedHeader;
import com.ixrovel.opds.model.OpdsFeedParser;
import com.ixrovel.opds.xml.XmlUtils;
import com.ixrovel.util.network.DomResult;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.apache.commons.lang.StringUtils;

/**
 * Fetches an OPDS document and passes it to the specified consumers.
 */
public final class OpdsLoaderTask {

    final OpdsDownloader client;
    final EmptyListController emptyListHost;
    final String url;
    final boolean silent;
    private final boolean showProgress;
    final OpdsCatalog parentEntry;
    final MnoActivity activity;
    /**
     * The host the task reports to; the login listener also uses it to reload a URL or go back.
     */
    final Callbacks callbacks;

    private final EmptyListArea emptyArea;

    final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set only when load shows the progress dialog; the login listener dismisses it after
     * credentials are entered.
     */
    Dialog dialog;
    /**
     * The store that owns the parent catalog, found by the catalog's storeId; null without a
     * parent entry or a store id.
     */
    final BookStore bookContext;

    public OpdsLoaderTask(String url,
                          boolean silent,
                          MnoActivity activity,
                          EmptyListController emptyListHost,
                          OpdsCatalog parentEntry,
                          OpdsDownloader opdsClient,
                          Callbacks callbacks) {
        this(url, silent, activity, emptyListHost, parentEntry, opdsClient, callbacks, true, EmptyListArea.LOADING);
    }

    /**
     * Loads without a parent entry and without the progress dialog.
     */
    public OpdsLoaderTask(String url,
                          boolean silent,
                          MnoActivity activity,
                          EmptyListController emptyListHost,
                          OpdsCatalog parentEntry,
                          OpdsDownloader opdsClient,
                          Callbacks opdsActivity,
                          boolean showProgress) {
        this(url, silent, activity, emptyListHost, null, opdsClient, opdsActivity,
                false, EmptyListArea.LOADING);
    }

    private OpdsLoaderTask(String url,
                           boolean silent,
                           MnoActivity activity,
                           EmptyListController emptyListHost,
                           OpdsCatalog parentEntry,
                           OpdsDownloader client,
                           Callbacks callbacks,
                           boolean showProgress,
                           EmptyListArea loadingEmptyListArea) {
        this.url = url;
        this.silent = silent;
        // Activity, client, callbacks and the loading area all go through NullChecks with a
        // message naming the missing value.
        this.activity = NullChecks.checkNotNull(activity, "mnoActivity is null!");
        this.emptyListHost = emptyListHost;
        this.parentEntry = parentEntry;
        this.client = NullChecks.checkNotNull(client, "opdsClientApi is null!");
        this.callbacks = NullChecks.checkNotNull(callbacks, "opdsActivity is null!");
        this.showProgress = showProgress;
        this.emptyArea = NullChecks.checkNotNull(loadingEmptyListArea, "loadingEmptyListArea is null!");
        this.bookContext = parentEntry != null && parentEntry.storeId != null
                ? activity.getLibraryComponent().getLibraryManager().findBookStore(parentEntry.storeId)
                : null;
    }
    
    public void load() {
        // Silent loads and loads without progress show neither the dialog nor the empty-list
        // loading area.
        if (!silent && showProgress) {
            dialog = DialogUtils.dialogBuilder(activity).content(R.string.loading).progress(true, 0).progressIndeterminateStyle(false)
                    .cancelable(true).cancelListener(new LoadingCancelListener(this)).build();
            dialog.setCanceledOnTouchOutside(false);
            DialogUtils.showDialog(activity, dialog, false);
            if (emptyListHost != null) {
                emptyListHost.show(emptyArea);
            }
        }

        // Deferring makes fetchFeed run at subscription, on the IO scheduler, rather than on the
        // calling thread. A null document completes with no items, so only the completion action
        // runs; thrown exceptions reach the error consumer.
        Observable.defer((Callable) () -> {
                    try {
                        OpdsDocument doc = fetchFeed();
                        if (doc == null) {
                            return Observable.empty();
                        }
                        return Observable.just(doc);
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DocumentLoadedConsumer(this),
                        new LoadingErrorConsumer(this),
                        new LoadingCompletedAction(this));
    }

    /**
     * Once set, a fetched feed is discarded instead of parsed.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled.set(cancelled);
    }

    /**
     * @throws HtmlDocumentException when the response holds no XML document
     */
    private OpdsDocument fetchFeed() {
        try {
            DomResult dom;
            // The request is made only for a non-blank URL while the network is connected.
            if (!StringUtils.isBlank(url) && NetworkUtils.instance.isConnected()) {
                dom = client.fetchResponse(url);
            } else {
                dom = null;
            }
            // After cancellation the response is not parsed, and the method falls through to
            // return null.
            if (!cancelled.get()) {
                // A response that held no XML document is reported with whether DomResult
                // considers it retryable.
                if (dom.document == null) {
                    throw new HtmlDocumentException(dom.isRetryable());
                }
                // The parent entry's feed header is reused when there is one; otherwise a header
                // is built from the URL alone.
                OpdsFeedHeader header = parentEntry != null ? parentEntry.getFeedHeader()
                        : new OpdsFeedHeader(url, url, new ArrayList<>());
                OpdsDocument doc = OpdsFeedParser.instance.parse(header,
                        XmlUtils.findElement(dom.document, "http://www.w3.org/2005/Atom", "feed"));
                if (doc != null) {
                    doc.setUrl(url);
                    return doc;
                }
            }
        } catch (MnoHttpClient.HttpUnauthorizedException | HtmlDocumentException e) {
            Log.w("OpdsLoaderTask", "Document loading failed: " + e.getClass());
            throw e;
        } catch (Exception e) {
            Log.e("OpdsLoaderTask", "" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Thrown when the response holds no XML document.
     */
    class HtmlDocumentException extends RuntimeException {
        /**
         * Carries whether the failed request may be retried, for whatever handles the error.
         */
        final boolean retryable;

        private HtmlDocumentException(boolean retryable) {
            this.retryable = retryable;
        }
    }

    public interface Callbacks {
        void showBooks();

        void loadUrl(String url, boolean silent);

        void refreshFeedInfo();

        void onBackPressed();

        void resetCurrentTask();

        EmptyListArea getEmptyListArea();

        OpdsFeedRecyclerViewAdapter getAdapter(OpdsDocument doc);

        void pushDocument(OpdsDocument document);

        void onLoadingFailed();
    }
}
