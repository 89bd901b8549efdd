/*
 * Pitch panel of the audio player: after the base class binds its image buttons, the inherited
 * seek bar gets a PitchSeekBarListener working on the shared TtsManager.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.view.View;

import com.ixrovel.android.utils.tts.TtsManager;

/**
 * Pitch control of the audio player.
 */
public final class PitchControlView extends SeekBarControlView {

    private final TtsManager ttsManager;

    public PitchControlView(Context context, View view, TtsManager ttsManager) {
        super(context, view, SeekBarType.PITCH);

        this.ttsManager = ttsManager;
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        seekBar.setOnSeekBarChangeListener(new PitchSeekBarListener(ttsManager));
    }
}
