/*
 * Web view screen that renders exported notes from an HTML string passed in the intent under the
 * title.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hw.cookie.ebookreader.model.Annotation;

import java.util.List;

/**
 * Shows the notes exported as an HTML page (the notebook's "export").
 */
public class ExportWebViewActivity extends WebViewActivity {
    static final String EXTRA_HTML = "HTML";

    /**
     * @param html the exported notes
     * @param count how many notes the page holds
     * @param sketches the sketch notes among them (their drawings are not in the page)
     */
    public static Intent createIntent(Context context, String title, String html, int count, List<Annotation> sketches) {
        Intent intent = new Intent(context, ExportWebViewActivity.class);
        // EXTRA_TITLE is the title key from WebViewActivity.
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HTML, html);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which is expected to have set up webView; the string is
        // loaded as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_HTML), "text/html", "UTF-8", null);
    }

    @Override
    public String getPageName() {
        return "ExportWebView";
    }
}
