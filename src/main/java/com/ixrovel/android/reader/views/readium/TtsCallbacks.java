/*
 * Holds the presenter and the reader view behind the page's "ttsCallbacks" interface; both fields
 * are public and are set from outside.
 */
package com.ixrovel.android.reader.views.readium;

import com.ixrovel.android.reader.presenters.webview.readium.SelectionPresenter;

/**
 * The reader page's "ttsCallbacks" JavaScript interface, bound to the open book's presenter and reader view (its
 * calls are those of the page's script, which the project does not hold).
 */
public final class TtsCallbacks {
    public SelectionPresenter presenter;
    public ReadiumReaderView readerCallbacks;
}
