package org.readium.sdk.android.launcher.a;

import android.webkit.WebResourceResponse;

import java.util.Map;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; the callers use its short
 * names): the book server's response, written into a web view response.
 */
public final class e {

    public final WebResourceResponse a;
    final Map<String, String> requestHeaders;

    public e(Map<String, String> requestHeaders, WebResourceResponse response) {
        this.requestHeaders = requestHeaders;
        this.a = response;
    }
}
