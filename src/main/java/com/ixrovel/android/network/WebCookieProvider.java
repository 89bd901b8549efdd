/*
 * Supplies the WebView cookie store's cookies for a URL, so that HTTP requests share the session
 * held by web views.
 */
package com.ixrovel.android.network;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixrovel.util.network.HeaderProvider;

import org.apache.http.client.methods.HttpRequestBase;

public final class WebCookieProvider implements HeaderProvider {
    public WebCookieProvider(Context context) {
        // CookieSyncManager needs createInstance before it is used. Doing it here makes the cookie
        // store ready before the first request.
        CookieSyncManager.createInstance(context);
    }

    @Override // com.ixrovel.util.network.HeaderProvider
    public final void addHeaders(String str, HttpRequestBase httpRequestBase) {
        String cookie = CookieManager.getInstance().getCookie(str);
        // No Cookie header is added when the store has no cookie for the URL, which avoids sending
        // an empty header.
        if (cookie != null) {
            httpRequestBase.addHeader("Cookie", cookie);
        }
    }

    @Override // com.ixrovel.util.network.HeaderProvider
    public final String getCookie(String str) {
        return CookieManager.getInstance().getCookie(str);
    }
}
