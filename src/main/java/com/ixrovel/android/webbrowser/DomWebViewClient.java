/*
 * When a page finishes, runs a script that hands the page's HTML to the retriever's retrieve.
 */
package com.ixrovel.android.webbrowser;

import android.webkit.WebView;

/**
 * Hands each loaded page's document to its {@link DomRetriever}.
 */
public final class DomWebViewClient extends BaseWebViewClient {
    public DomRetriever domRetriever;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The public field is read at each page finish, so a retriever set later applies from the
        // next page; with null no script runs.
        if (domRetriever != null) {
            view.loadUrl("javascript:window.DOM_RETRIEVER.retrieve(document.documentElement.outerHTML);");
        }
    }
}
