/*
 * When run, loads the search URL built by the popup's buildSearchUrl into the popup's webView.
 */
package com.ixrovel.android.cloud.share;

final class LoadUrlRunnable implements Runnable {
    private final RecommendPopup popup;

    LoadUrlRunnable(RecommendPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        this.popup.webView.loadUrl(this.popup.buildSearchUrl());
    }
}
