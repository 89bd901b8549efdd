/*
 * Tells a subclass when a page's HTML has no text once its tags are removed; pages with text get
 * no callback.
 */
package com.ixrovel.android.webbrowser;

import android.webkit.JavascriptInterface;

/**
 * Given to the page's JavaScript (as DOM_RETRIEVER) by {@link DomWebViewClient}: the loaded page
 * hands over its document; a page that came out empty is told to {@link #onDomRetrieved()}.
 */
public abstract class DomRetriever {

    /** Called by the page's JavaScript with its document's HTML. */
    @JavascriptInterface
    public final void retrieve(String html) {
        // Example: "<html><body> </body></html>" loses its tags and leaves " ", which trims to
        // empty, so onDomRetrieved runs; "<p>a</p>" leaves "a" and nothing is called.
        if (html == null || html.replaceAll("<[^>]*>", "").trim().isEmpty()) {
            onDomRetrieved();
        }
    }

    /** The page's document held nothing to show. */
    public abstract void onDomRetrieved();
}
