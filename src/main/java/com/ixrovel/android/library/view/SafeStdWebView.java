/*
 * A WebView that removes three named JavaScript interfaces in each constructor, so the instance
 * never exposes them to the pages it loads.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view without the JavaScript bridges that old system web views add by themselves
 * ("searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"), through which a page could
 * reach the app.
 */
public class SafeStdWebView extends WebView {

    public SafeStdWebView(Context context) {
        super(context);
        // Runs inside the constructor, before any caller can load content.
        removeSystemBridges();
    }

    public SafeStdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeSystemBridges();
    }

    private void removeSystemBridges() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
