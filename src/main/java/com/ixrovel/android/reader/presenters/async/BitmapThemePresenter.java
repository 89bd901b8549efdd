/*
 * Applies a theme to bitmap pages by dropping the rendered pages, so the next render picks up the
 * colours. The reader and builder passed in are not used, and applying always reports success.
 */
package com.ixrovel.android.reader.presenters.async;

import android.content.Context;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.utils.ThemeBuilder;

/**
 * The theme of a book drawn as bitmaps: its colours are applied when a page is rendered (night
 * mode inverts it), so a new theme only needs the pages rendered again.
 */
final class BitmapThemePresenter extends ThemePresenter {

    BitmapThemePresenter(BitmapReaderPresenter presenter, Context context) {
        super(presenter, context);
    }

    @Override
    public ThemeBuilder createThemeBuilder() {
        // Each call returns a fresh default builder.
        return new ThemeBuilder();
    }

    @Override
    public boolean applyTheme(BookReader bookReader, ThemeBuilder themeBuilder) {
        presenter.resetPages();
        return true;
    }
}
