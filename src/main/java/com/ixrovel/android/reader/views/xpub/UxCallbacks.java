package com.ixrovel.android.reader.views.xpub;

import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter;

/**
 * The xpub page's "uxCallbacks" JavaScript interface (its calls are those of the page's script,
 * which the project does not hold).
 */
public final class UxCallbacks {
    /** The presenter of the open book. */
    public UxCallbacks(Epub3Presenter presenter) {
    }
}
