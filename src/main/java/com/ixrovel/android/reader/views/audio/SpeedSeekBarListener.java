/*
 * Maps the speed bar's position to a speech rate on a doubling scale and applies it to the engine
 * straight away.
 */
package com.ixrovel.android.reader.views.audio;

import android.widget.SeekBar;

import com.ixrovel.android.utils.tts.TtsManager;

/**
 * Sets the voice's speed from the seek bar: the middle of the bar is the normal rate (1), its ends
 * half and twice that.
 */
final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final TtsManager ttsManager;

    SpeedSeekBarListener(TtsManager ttsManager) {
        this.ttsManager = ttsManager;
    }

    /** 0.5 at the start of the bar, 1 in its middle, 2 at its end. */
    static float scale(SeekBar seekBar, int progress) {
        // At least 1, so a bar with max 0 does not divide by zero.
        int max = Math.max(1, seekBar.getMax());
        // Exponential, so equal steps multiply the rate. With max 100: progress 0 gives 2^-1 =
        // 0.5, 50 gives 1, 100 gives 2, and 25 gives about 0.71.
        return (float) Math.pow(2, 2.0 * progress / max - 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before the engine exists the change is dropped; nothing stores it for later.
        if (ttsManager.tts != null) {
            ttsManager.tts.setSpeechRate(scale(seekBar, progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
