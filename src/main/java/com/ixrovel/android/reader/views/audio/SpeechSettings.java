/*
 * Keeps the voice's locale in two places, this object and ttsManager.locale, and updates them
 * together. The locale comes from the book at first, and later from setLocale or the language
 * spinner. onEngineReady fills the locale list when none was given. setActive builds the spinner
 * from that list, so both the spinner and the list must be set before it runs for the spinner to
 * appear.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.utils.tts.TtsManager;
import com.ixrovel.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The voice's language: the book's language at first, then the one picked in the player's
 * language list (the voices of the engine).
 */
public final class SpeechSettings {
    private final TtsManager ttsManager;
    private final AudioPresenter presenter;
    private final Context context;
    /**
     * May stay null; every use checks it first.
     */
    Spinner languageSpinner;
    /**
     * Null until a list is set or the engine reports its languages. Spinner positions are indices
     * into this list.
     */
    List<Locale> locales;
    /**
     * Always the same value as ttsManager.locale.
     */
    Locale locale;

    public SpeechSettings(TtsManager ttsManager, AudioPresenter presenter, BookInfos bookInfos, Context context) {
        this.ttsManager = ttsManager;
        this.presenter = presenter;
        this.context = context;
        this.locale = LocaleUtils.getLocale(bookInfos);
        // Set at once, so the first sentence is spoken in the book's language even before any list
        // exists.
        ttsManager.locale = locale;
    }

    void setLocale(Locale newLocale) {
        locale = newLocale;
        ttsManager.locale = newLocale;
        // The spinner follows only a locale in the list. Any other locale is still used for
        // speech, while the spinner keeps its old selection.
        if (languageSpinner != null && locales != null && locales.contains(newLocale)) {
            languageSpinner.setSelection(locales.indexOf(newLocale));
        }
    }

    /** The engine can speak: without a list from the voice data check, its own languages are offered. */
    void onEngineReady(TextToSpeech tts) {
        // The SDK check is needed because getAvailableLanguages exists only from Lollipop. A list
        // set earlier is never replaced.
        if (locales == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && tts.getAvailableLanguages() != null) {
            // The set is copied into a list so that indexOf and get(position) have a fixed order.
            locales = new ArrayList<>(tts.getAvailableLanguages());
        }
    }

    /** While the player is active, its language list shows the voices with the current one picked. */
    void setActive(boolean active) {
        // The presenter hears the state even when no spinner or list is ready.
        presenter.setActive(active);
        if (!active || languageSpinner == null || locales == null) {
            return;
        }
        // Names keep the order of locales, so the spinner position equals the list index that
        // onItemSelected reads.
        List<String> names = new ArrayList<>();
        for (Locale l : locales) {
            names.add(l.getDisplayName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        // A current locale missing from the list leaves the spinner on its default item.
        if (locales.contains(locale)) {
            languageSpinner.setSelection(locales.indexOf(locale));
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The pick becomes the voice's locale, but the spinner is not refilled; the next
                // setActive(true) rebuilds it.
                locale = locales.get(position);
                ttsManager.locale = locale;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
