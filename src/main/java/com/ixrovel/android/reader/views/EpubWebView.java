package com.ixrovel.android.reader.views;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ixrovel.android.reader.presenters.HighlightPresenter;

/**
 * The web view an EPUB3 book is shown in. load() takes a page URL or a "javascript:" call and may
 * be used from any thread: off the main thread it is posted.
 */
public final class EpubWebView extends WebView {
    /** The reader activity and highlight presenter the page's selection belongs to. */
    Activity activity;
    HighlightPresenter presenter;

    public EpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPresenter(HighlightPresenter presenter) {
        this.presenter = presenter;
    }

    public void load(final String url) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(url);
        } else {
            post(() -> loadUrl(url));
        }
    }
}
