/*
 * Routes the EPUB3 WebView's requests. Acquisition links open DownloadActivity, and requests under
 * the fragment's base URL are answered in-process by the fragment's Readium configuration, wrapped
 * in a default HTML response. Any other URL is launched as an app component with the
 * BOOK_DISABLED_MENU purchase origin. Page start and finish events are forwarded to the fragment's
 * onScriptMessage and onScriptError.
 */
package com.ixrovel.android.reader.activities;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.ixrovel.android.store.AppComponents;
import com.ixrovel.android.library.activities.DownloadActivity;
import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.bookari.store.PurchaseOrigin;
import org.apache.http.HttpStatus;

import java.util.HashMap;
import java.util.Locale;
import org.apache.commons.lang.StringUtils;

public final class Epub3WebViewClient extends WebViewClient {
    private Epub3WebViewFragment fragment;

    public Epub3WebViewClient(Epub3WebViewFragment epub3WebViewFragment) {
        this.fragment = epub3WebViewFragment;
    }

    @Override
    @TargetApi(21)
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // When this is true, none of the routing below applies to subresource requests, and the
        // WebView's default handling is used.
        if (Epub3WebViewFragment.isPreNougat()) {
            return super.shouldInterceptRequest(view, request);
        }

        Uri uri = request.getUrl();

        if (StringUtils.equals(uri.getScheme(), "ixrovel-acquisition")) {
            Uri acquisitionUrl = uri.buildUpon().scheme("http").build();
            fragment.getActivity().startActivity(DownloadActivity.createUriIntent(fragment.getActivity(), acquisitionUrl, true));
            return null;
        }

        if (uri.toString().startsWith(fragment.getBaseUrl())) {
            // A LinkedListMultimap keeps repeated query parameters and their order, so "?a=1&a=2"
            // passes both values.
            Multimap<String, String> map = LinkedListMultimap.create();

            for (String parameter : uri.getQueryParameterNames()) {
                map.putAll(parameter, uri.getQueryParameters(parameter));
            }

            org.readium.sdk.android.launcher.a.d_2 readiumRequest = new org.readium.sdk.android.launcher.a.d_2(uri.getPath(), map, request.getMethod());
            for (String key : request.getRequestHeaders().keySet())
                readiumRequest.c.put(key.toLowerCase(Locale.US), request.getRequestHeaders().get(key));

            // The response starts as 200 "OK" HTML in UTF-8 with no headers or body. The
            // six-argument constructor needs API 21, which matches the @TargetApi annotation.
            WebResourceResponse response = new WebResourceResponse(Mimetypes.HTML.mimetype, Charsets.UTF_8.name(), HttpStatus.SC_OK, org.apache.http.impl.EnglishReasonPhraseCatalog.INSTANCE.getReason(HttpStatus.SC_OK, null), new HashMap<>(), null);
            org.readium.sdk.android.launcher.a.e readiumResponse = new org.readium.sdk.android.launcher.a.e(request.getRequestHeaders(), response);

            fragment.getReadiumConfig().a(readiumRequest, readiumResponse);
            return readiumResponse.a;
        } else {
            ActivityUtils.launch(AppComponents.forUrl(uri.toString(), PurchaseOrigin.BOOK_DISABLED_MENU), fragment.getContext());
        }
        // Returning null lets the WebView load the resource itself as usual.
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

        Uri uri = Uri.parse(url);
        // Returning false lets the WebView navigate within the book; this check runs before the
        // acquisition check, unlike in shouldInterceptRequest.
        if (url.startsWith(fragment.getBaseUrl())) {
            // The resource is local

            return false;
        }

        if (StringUtils.equals(uri.getScheme(), "ixrovel-acquisition")) {
            Uri acquisitionUrl = uri.buildUpon().scheme("http").build();
            fragment.getActivity().startActivity(DownloadActivity.createUriIntent(fragment.getActivity(), acquisitionUrl, true));
            return true;
        }

        ActivityUtils.launch(AppComponents.forUrl(url, PurchaseOrigin.BOOK_DISABLED_MENU), fragment.getContext());
        // Returning true cancels the navigation in the WebView, because the URL was handed off to
        // another screen.
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.onScriptMessage(url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        fragment.onScriptError(url);
    }
}
