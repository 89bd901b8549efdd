package com.ixrovel.android.adapters;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.util.LanguageSpinnerManager;

import java.util.Locale;

/**
 * Any language change only marks the adapter modified; the locale itself is applied elsewhere.
 */
final class LanguageSelectedListener implements LanguageSpinnerManager.OnLanguageChangedListener {
    private final BookInfoAdapter owner;

    @Override
    public final void onLanguageChanged(BookInfos bookInfos, Locale locale) {
        this.owner.modified = true;
    }

    LanguageSelectedListener(BookInfoAdapter owner) {
        this.owner = owner;
    }
}
