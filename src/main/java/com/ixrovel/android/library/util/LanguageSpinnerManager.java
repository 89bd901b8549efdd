/*
 * setup builds the language list by cutting each locale down to its language and keying it by its
 * label in a case-insensitive sorted map. Duplicate languages therefore collapse into one entry,
 * and the entries sort alphabetically. Spinner positions index the parallel languages list. The
 * installed listener writes the picked code into the book's LANGUAGE metadata, then notifies the
 * caller's listener.
 */
package com.ixrovel.android.library.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fills a spinner with languages (one per name, sorted by label), selects the book's language, and
 * gives the book the language the user picks.
 */
public final class LanguageSpinnerManager {

    /** What the spinner lists: a language (a locale's language, without its country). */
    public enum Type {
        LANGUAGE
    }

    /** Told when the user gives the book another language. */
    public interface OnLanguageChangedListener {
        void onLanguageChanged(BookInfos bookInfos, Locale locale);
    }

    private LanguageSpinnerManager() {
    }

    private static String languageOf(BookInfos book) {
        // Sends the stored code through Locale so it compares equal to the codes the spinner
        // holds; a book without a language matches no entry, because setup skips locales that have
        // no language.
        return book.getLanguage() == null ? "" : new Locale(book.getLanguage()).getLanguage();
    }

    public static void setup(Spinner spinner, final BookInfos book, final OnLanguageChangedListener listener, LocaleLabelProvider labels, Type type, Locale[] locales) {
        if (spinner == null) {
            return;
        }
        // Labels are the keys, so "de_DE" and "de_AT", both cut to "de", share one label and one
        // entry; the ordering ignores case.
        Map<String, Locale> byLabel = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Locale locale : locales) {
            Locale language = new Locale(locale.getLanguage());
            if (!language.getLanguage().isEmpty()) {
                byLabel.put(labels.getLabel(language), language);
            }
        }
        final List<Locale> languages = new ArrayList<>(byLabel.values());
        List<String> names = new ArrayList<>(byLabel.keySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        String current = languageOf(book);
        // Without a match the spinner keeps its default selection.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getLanguage().equals(current)) {
                spinner.setSelection(i, false);
            }
        }
        // Remembered so that the selection event the spinner fires after setup, for the position
        // already shown, is ignored and does not rewrite the book.
        final int shown = spinner.getSelectedItemPosition();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int last = shown;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == last) {
                    return;
                }
                last = position;
                Locale picked = languages.get(position);
                // Picking the language the book already has changes nothing and calls no listener.
                if (picked.getLanguage().equals(languageOf(book))) {
                    return;
                }
                // Replaces every LANGUAGE value of the book with the single picked code.
                book.setMetadata(TypeMetadata.LANGUAGE, Collections.singletonList(Metadata2.create(TypeMetadata.LANGUAGE, picked.getLanguage())));
                listener.onLanguageChanged(book, picked);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
