package com.ixrovel.android.cloud.share;

final class LoadUrlRunnable implements Runnable {
    private final RecommendPopup.PageCallback outer;

    LoadUrlRunnable(RecommendPopup.PageCallback pageCallback) {
        this.outer = pageCallback;
    }

    @Override
    public final void run() {
        // The search URL is built when this runs, so it reflects the popup's state at that moment.
        this.outer.popup.webView.loadUrl(this.outer.popup.buildSearchUrl());
    }
}
