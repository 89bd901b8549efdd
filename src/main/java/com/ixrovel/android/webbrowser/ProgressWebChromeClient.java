/*
 * Mirrors WebView page-load progress onto a ProgressBar, showing the bar while loading and hiding
 * it once progress reaches 100. A null bar is ignored.
 */
package com.ixrovel.android.webbrowser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixrovel.android.utils.ViewUtils;

public final class ProgressWebChromeClient extends WebChromeClient {
    ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar is visible for any value below 100 and hidden only at exactly 100.
            ViewUtils.setVisible(this.progressBar, newProgress != 100);
        }
    }
}
