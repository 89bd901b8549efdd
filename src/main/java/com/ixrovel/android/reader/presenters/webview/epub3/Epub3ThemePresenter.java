/*
 * Theme handling for books shown in a web view. It builds Readium themes instead of the default
 * builder, narrows the inherited book reader to the Readium one, and gives subclasses the screen
 * metrics of the page's display. Applying a theme is left to the subclass.
 */
package com.ixrovel.android.reader.presenters.webview.epub3;

import android.content.Context;
import android.util.DisplayMetrics;

import com.hw.cookie.ebookreader.engine.readium.ReadiumBookReader;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.utils.ReadiumThemeBuilder;
import com.ixrovel.utils.ThemeBuilder;

/**
 * The theme of a book shown in a web view: Readium themes, applied to the page by the subclass
 * ({@link #applyTheme(com.hw.cookie.ebookreader.engine.BookReader, ThemeBuilder)}).
 */
public abstract class Epub3ThemePresenter extends ThemePresenter {

    protected Epub3ThemePresenter(ReaderPresenter presenter, Context context) {
        super(presenter, context);
    }

    @Override
    public ThemeBuilder createThemeBuilder() {
        return new ReadiumThemeBuilder();
    }

    @Override
    public ReadiumBookReader getBookReader() {
        // The cast throws ClassCastException if the presenter holds any other kind of reader, so a
        // ReadiumBookReader is required here.
        return (ReadiumBookReader) super.getBookReader();
    }

    /** The screen the page is shown on. */
    public final DisplayMetrics getDisplayInfo() {
        return context.getResources().getDisplayMetrics();
    }
}
