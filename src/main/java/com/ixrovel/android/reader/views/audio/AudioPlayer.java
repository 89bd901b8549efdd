/*
 * Declares what the reader needs from its text-to-speech player. start binds it to a book and its
 * presenter; setLocales and setLocale feed the voice choices; speak reads one sentence per call;
 * show, hide, hidePanel, close and shutdown drive the panel and engine through the player's life.
 */
package com.ixrovel.android.reader.views.audio;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.reader.presenters.model.TtsSentence;
import com.ixrovel.android.reader.views.ReaderView;

import java.util.List;
import java.util.Locale;

/**
 * The text-to-speech player of the reader: its panel, the voice settings and the speech.
 */
public interface AudioPlayer {
    /** Binds the player to the open book and its audio presenter. */
    void start(BookInfos bookInfos, AudioPresenter presenter, ReaderView readerView);

    void setLocales(List<Locale> availableLocales);

    void setLocale(Locale currentLocale);

    boolean isVisible();

    boolean isSpeaking();

    void speak(TtsSentence sentence);

    void stopPlayback();

    void stopSpeech();

    void hidePanel();

    /** Shows the panel; a locked show expands the sheet for a moment. */
    void show(boolean locked);

    void hide();

    void close();

    String getDefaultEngine();

    /** Stops the engine and lets the screen sleep again. */
    void shutdown();
}
