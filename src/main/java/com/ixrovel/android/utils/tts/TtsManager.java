/*
 * Holds the single text-to-speech engine and its settings for the audio player. The player creates
 * the engine with this object as its OnInitListener and stores it in tts. onInit records the
 * status and forwards it to the current listener. Callers read isReady before speaking, and
 * prepareText cleans text before it is read aloud.
 */
package com.ixrovel.android.utils.tts;

import android.speech.tts.TextToSpeech;

import com.ixrovel.android.reader.views.audio.SpeechListener;

import java.util.Locale;

/**
 * The app's one text-to-speech engine, shared by the audio player's views. The engine is created
 * by the player with this manager as its init listener; the status it reports is kept and passed
 * on to the current speech listener.
 */
public final class TtsManager implements TextToSpeech.OnInitListener {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final TtsManager INSTANCE = new TtsManager();

    public TextToSpeech tts;
    /** Told when the engine is ready; may be null. */
    public SpeechListener listener;
    /** The engine's init status, {@link TextToSpeech#ERROR} until it reports. */
    public int status = TextToSpeech.ERROR;
    /** Pitch of the voice, 1 for normal. */
    public float pitch = 1f;
    /** The language read aloud. */
    public Locale locale = Locale.getDefault();

    private TtsManager() {
    }

    public static TtsManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onInit(int status) {
        // The status is stored even when no listener is set, so a listener attached later can
        // still check isReady.
        this.status = status;
        if (listener != null) {
            listener.onEngineReady(tts, status);
        }
    }

    /** True once the engine reported a successful start. */
    public boolean isReady() {
        // Both the engine and a SUCCESS report are needed; before onInit runs, status stays ERROR.
        return tts != null && status == TextToSpeech.SUCCESS;
    }

    /** Stops the speech in progress, if any. */
    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }

    /** The text as the engine should read it: soft hyphens removed, white space runs made single spaces. */
    public static String prepareText(String text) {
        return text.replace("\u00ad", "").replaceAll("\\s+", " ").trim();
    }
}
