/*
 * Speed panel of the audio player: once the base class has bound its image buttons, the inherited
 * seek bar gets a SpeedSeekBarListener acting on the shared TtsManager.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.view.View;

import com.ixrovel.android.utils.tts.TtsManager;

/**
 * Speed control of the audio player.
 */
public final class SpeedControlView extends SeekBarControlView {

    private final TtsManager ttsManager;

    public SpeedControlView(Context context, View view, TtsManager ttsManager) {
        super(context, view, SeekBarType.SPEED);
        this.ttsManager = ttsManager;
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();

        seekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(ttsManager));
    }
}
