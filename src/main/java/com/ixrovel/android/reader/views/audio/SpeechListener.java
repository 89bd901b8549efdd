/*
 * Links the text-to-speech engine to the player. onEngineReady attaches this listener and passes
 * the engine to SpeechSettings. The utterance callbacks then report playback to the presenter and
 * move it on sentence by sentence.
 */
package com.ixrovel.android.reader.views.audio;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ixrovel.android.reader.presenters.AudioPresenter;

/**
 * Follows the text-to-speech engine: once it is ready, its languages go to the settings; while it
 * speaks the presenter knows it plays, and each sentence spoken leads to the next one.
 */
public final class SpeechListener extends UtteranceProgressListener {
    private final SpeechSettings settings;
    private final AudioPresenter presenter;

    public SpeechListener(SpeechSettings settings, AudioPresenter presenter) {
        this.settings = settings;
        this.presenter = presenter;
    }

    /** The engine was created; status is TextToSpeech.SUCCESS when it can speak. */
    public void onEngineReady(TextToSpeech tts, int status) {
        // When the engine failed or is null, no progress callbacks are attached and the settings
        // never get the engine's language list.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            tts.setOnUtteranceProgressListener(this);
            settings.onEngineReady(tts);
        }
    }

    @Override
    public void onStart(String utteranceId) {
        presenter.onPlayingChanged(true);
    }

    @Override
    public void onDone(String utteranceId) {
        // A finished utterance advances the presenter by one sentence, which keeps reading going
        // without any other trigger.
        presenter.onSkipForward(1);
    }

    @Override
    public void onError(String utteranceId) {
        // An error only marks playback stopped; no next sentence is asked for.
        presenter.onPlayingChanged(false);
    }
}
