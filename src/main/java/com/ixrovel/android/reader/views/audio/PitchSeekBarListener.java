/*
 * Turns the pitch bar's position into a pitch factor for the shared TtsManager.
 */
package com.ixrovel.android.reader.views.audio;

import android.widget.SeekBar;

import com.ixrovel.android.utils.tts.TtsManager;

/**
 * Sets the voice's pitch from the seek bar: the middle of the bar is the normal pitch (1), its
 * ends half and twice that.
 */
final class PitchSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final TtsManager ttsManager;

    PitchSeekBarListener(TtsManager ttsManager) {
        this.ttsManager = ttsManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Uses the same curve as speed, so on a bar of max 100, progress 75 gives 2^0.5 ≈ 1.41.
        // The value is only stored in ttsManager.pitch; it is not pushed to the engine here.
        ttsManager.pitch = SpeedSeekBarListener.scale(seekBar, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
