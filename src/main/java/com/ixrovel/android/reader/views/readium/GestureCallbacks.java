/*
 * Carries the gesture settings, the selection presenter and the reader view to the page's gesture
 * calls. All three are public fields that its creator assigns; nothing here checks them for null.
 */
package com.ixrovel.android.reader.views.readium;

import com.hw.cookie.ebookreader.engine.readium.ReadiumGestureConfig;
import com.ixrovel.android.reader.presenters.webview.readium.SelectionPresenter;

/**
 * The reader page's "gestureCallbacks" JavaScript interface, bound to the open book's presenter,
 * reader view and gesture settings (its calls are those of the page's script, which the project
 * does not hold).
 */
public final class GestureCallbacks {
    public SelectionPresenter presenter;
    public ReadiumReaderView readerCallbacks;
    public ReadiumGestureConfig gestureConfig;
}
