/*
 * Puts the play icon back on the player's play button; stopPlayback posts it to the player's
 * handler.
 */
package com.ixrovel.android.reader.views.audio;

import com.ixrovel.assimil.de.en_uk.german.R;

final class ResetPlayIconRunnable implements Runnable {
    private final AudioPlayerView playerView;

    ResetPlayIconRunnable(AudioPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        playerView.playButton.setImageResource(R.drawable.toolbar_audio_play);
    }
}
