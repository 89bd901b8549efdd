package com.ixrovel.android.adapters;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.util.LanguageSpinnerManager;

import java.util.Locale;

/**
 * A language picked for the book (already set on it by the spinner) is saved.
 */
final class LanguageSelectedListener implements LanguageSpinnerManager.OnLanguageChangedListener {
    private final BookInfoAdapter owner;

    @Override
    public final void onLanguageChanged(BookInfos bookInfos, Locale locale) {
        this.owner.documentService.update(bookInfos);
    }

    LanguageSelectedListener(BookInfoAdapter owner) {
        this.owner = owner;
    }
}
