/*
 * Builds the intent for a screen that loads one web page, and lays that screen out from the
 * intent's extras. The extras can hide the action bar, set the title, keep link navigation inside
 * the view and pick the URL to load. The back key first steps back through the page history and
 * only leaves the screen when there is none.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.ixrovel.android.library.view.SafeStdWebView;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Shows a web page (a URL) with its title. Links open in the page itself when the intent asks for
 * the internal web client ("INTERNAL_WEBCLIENT"), else in the browser.
 */
public class WebViewActivity extends MnoActivity {
    /**
     * Intent extra keys, read back in onCreate; a missing boolean extra counts as false and a
     * missing string as null.
     */
    static final String EXTRA_URL = "URL";
    static final String EXTRA_TITLE = "TITLE";
    static final String EXTRA_FULL_SCREEN = "FULL_SCREEN";
    static final String EXTRA_INTERNAL_WEBCLIENT = "INTERNAL_WEBCLIENT";

    /**
     * Protected so that subclasses can reach the view after onCreate has bound it.
     */
    protected SafeStdWebView webView;

    /**
     * @param url the page (null: an empty page)
     * @param title the screen's title (null: none)
     * @param fullScreen whether the action bar is hidden
     */
    public static Intent createIntent(Context context, String url, String title, boolean fullScreen) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = (SafeStdWebView) findViewById(R.id.webview_widget);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            hideActionBar();
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // Only createIntent's callers that add this extra themselves get a plain WebViewClient,
        // which keeps link clicks inside this view.
        if (intent.getBooleanExtra(EXTRA_INTERNAL_WEBCLIENT, false)) {
            webView.setWebViewClient(new WebViewClient());
        }
        String url = intent.getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before onCreate has found the view.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return "WebView";
    }
}
