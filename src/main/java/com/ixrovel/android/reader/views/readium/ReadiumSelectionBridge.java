/*
 * JavaScript bridge for selection and annotation events from the book's web page. Each interface
 * method takes the string the page sends and posts a task holding this bridge and that string to
 * the selection presenter, so the work moves off the WebView's JavaScript thread. The public
 * presenter and view fields are what those tasks can reach. selectionPresenter must be assigned
 * before the page calls in, since every method uses it.
 */
package com.ixrovel.android.reader.views.readium;

import android.webkit.JavascriptInterface;

import com.ixrovel.android.reader.presenters.webview.readium.ReadiumAnnotationPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumHighlightPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumThemePresenter;
import com.ixrovel.android.reader.presenters.webview.readium.SelectionPresenter;

public final class ReadiumSelectionBridge {
    public ReadiumAnnotationPresenter boxesPresenter;
    public ReadiumThemePresenter themePresenter;
    public SelectionPresenter selectionPresenter;
    public ReadiumHighlightPresenter highlightPresenter;
    public ReadiumReaderView readerView;

    @JavascriptInterface
    public final void selectionEnded(String obj) {
        // Each event type has its own task class; the bridge does not parse the payload.
        this.selectionPresenter.post(new SelectionEndedTask(this, obj));
    }

    @JavascriptInterface
    public final void selectionExtended(String obj) {
        this.selectionPresenter.post(new SelectionExtendedTask(this, obj));
    }

    @JavascriptInterface
    public final void startAndEndCfiComputed(String obj) {
        this.selectionPresenter.post(new CfiComputedTask(this, obj));
    }

    @JavascriptInterface
    public final void notifyAnnotationPageIndex(String obj) {
        this.selectionPresenter.post(new AnnotationPageIndexTask(this, obj));
    }

    @JavascriptInterface
    public final void boxesComputed(String boxes) {
        this.selectionPresenter.post(new BoxesComputedTask(this, boxes));
    }
}
