/*
 * A dialog that lets the user find a store page for a book in an embedded web view. The page is
 * either the book's saved store URL or a web search built from the typed text, the title and the
 * author. show inflates and wires the view, loadSearchPage picks which URL to load, and
 * RecommendButtonListener handles the buttons, reading webView and urlInput. When sharePopup is
 * set, the dialog is a step of CloudSharePopup, and its positive button hands the chosen page and
 * members back to the upload.
 */
package com.ixrovel.android.cloud.share;

import android.net.Uri;

import com.hw.cookie.document.metadata.TypeMetadata;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.library.view.SafeStdWebView;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.SubmitHelper;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.webbrowser.DomRetriever;
import com.ixrovel.android.webbrowser.DomWebViewClient;
import com.ixrovel.android.webbrowser.ProgressWebChromeClient;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.GroupMember;

import java.util.Collection;
import org.apache.commons.lang.StringUtils;

public final class RecommendPopup {
    final MnoActivity activity;

    final BookInfos bookInfos;

    public Runnable callback;

    /**
     * Members chosen in the share dialog. RecommendButtonListener uploads only when both this and
     * sharePopup are set.
     */
    final Collection<SelectableItem<GroupMember>> members;

    final CloudShareService sharing;

    /**
     * Set in show and read by RecommendButtonListener, so it is null until show runs.
     */
    AutoCompleteTextView urlInput;

    SafeStdWebView webView;

    /**
     * Store text handed over from the share dialog. It is compared with the current input to
     * decide whether the saved store URL still applies.
     */
    private final String initialQuery;

    final CloudSharePopup sharePopup;

    private ProgressBar progressBar;

    private View selectionContainer;

    private TextView messageView;

    public RecommendPopup(MnoActivity activity, BookInfos bookInfos, String initialQuery, Collection<SelectableItem<GroupMember>> members, CloudSharePopup sharePopup, CloudShareService sharing) {
        this.activity = activity;
        this.sharing = sharing;
        this.bookInfos = bookInfos;
        this.initialQuery = initialQuery;
        this.members = members;
        this.sharePopup = sharePopup;
    }

    public final void show() {
        Log.i("RecommendPopup", "showRecommendDialog clicked");
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_recommend_book_research, null);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progress);
        selectionContainer = inflate.findViewById(R.id.remote_webwiew_container);
        webView = (SafeStdWebView) inflate.findViewById(R.id.remote_webwiew);
        DomWebViewClient webViewClient = new DomWebViewClient();
        SafeStdWebView webview = this.webView;
        // Notified once the loaded page's DOM is retrieved. The follow-up is posted to the UI
        // thread, because calls through the JavaScript bridge registered below can arrive on
        // another thread.
        DomRetriever domRetriever = new DomRetriever() {
            @Override
            public final void onDomRetrieved() {
                activity.runOnUiThread(new LoadUrlRunnable(RecommendPopup.this));
            }
        };
        webViewClient.domRetriever = domRetriever;
        webview.addJavascriptInterface(domRetriever, "DOM_RETRIEVER");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
        webView.getSettings().setJavaScriptEnabled(true);
        // The help message area is shown only in the share flow.
        ViewUtils.setVisibility(inflate.findViewById(R.id.message_area), sharePopup != null);
        messageView = (TextView) inflate.findViewById(R.id.url_selection_message);
        urlInput = (AutoCompleteTextView) inflate.findViewById(R.id.store_autocomplete);
        urlInput.setText(initialQuery);
        Button button = (Button) inflate.findViewById(R.id.ok);
        // Submitting the input or pressing OK loads the page for the current text.
        SubmitHelper.bind(urlInput, button, this::loadSearchPage);
        urlInput.setAdapter(new StoreAutoCompleteAdapter(activity, R.layout.abc_simple_dropdown_hint, activity.getLibraryComponent().getCloudService()));
        // A non-empty initial query loads a page right away, without waiting for a submit.
        if (StringUtils.isNotEmpty(urlInput.getText().toString())) {
            loadSearchPage();
        }
        AlertDialog.Builder builder = DialogBuilder.newBuilder(activity);
        builder.setTitle(sharePopup != null ? R.string.share_label : R.string.store_direct_url).setView(inflate);
        RecommendButtonListener recommendButtonListener = new RecommendButtonListener(this);
        builder.setPositiveButton(activity.getString(R.string.validate), recommendButtonListener);
        builder.setNegativeButton(activity.getString(sharePopup != null ? R.string.close_label : R.string.cancel_label), recommendButtonListener);
        // Both buttons use the same listener, which switches on the button id.
        DialogUtils.show(activity, builder.create(), false);
    }

    void loadSearchPage() {
        // Shows the web view container, which stays hidden until the first load.
        ViewUtils.setVisible(selectionContainer);
        boolean hasStoreUrl = bookInfos.downloadFromBookstoreUrl != null;
        messageView.setText(hasStoreUrl ? R.string.url_selection_help_message : R.string.url_selection_help_message_verify);
        // The saved store URL is loaded only if it exists and the input still equals the initial
        // query, ignoring case. For example, initial "abc" with input "ABC" reopens the saved URL,
        // while "abd", or no saved URL, leads to a search.
        if ((!hasStoreUrl || (!StringUtils.equalsIgnoreCase(initialQuery, urlInput.getText().toString()))) ? false : true) {
            webView.loadUrl(bookInfos.downloadFromBookstoreUrl);
            return;
        }
        String buildSearchUrl = buildSearchUrl();
        webView.loadUrl(buildSearchUrl);
    }

    String buildSearchUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(urlInput.getText().toString());
        sb.append(" ");
        sb.append(bookInfos.getTitle());
        sb.append(" ");
        sb.append(bookInfos.getMetadataValue(TypeMetadata.AUTHOR));
        // Uri.encode turns spaces into %20, so input "shop", title "T" and author "A" give
        // q=shop%20T%20A.
        return "http://www.google.com/search?q=" + Uri.encode(sb.toString());
    }
}
