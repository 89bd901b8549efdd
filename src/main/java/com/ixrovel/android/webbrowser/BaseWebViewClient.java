package com.ixrovel.android.webbrowser;

import android.webkit.WebViewClient;

/**
 * The web view client of the app's own browser screens.
 */
public class BaseWebViewClient extends WebViewClient {
}
