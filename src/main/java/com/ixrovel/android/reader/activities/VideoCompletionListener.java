/*
 * When the MediaPlayer reaches the end, it resets the embedded player, which restores the page
 * view, hides the video and clears playing.
 */
package com.ixrovel.android.reader.activities;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private final EmbeddedVideoPlayer player;

    @Override
    public final void onCompletion(MediaPlayer mediaplayer) {
        this.player.resetPlayback();
    }

    VideoCompletionListener(EmbeddedVideoPlayer embeddedVideoPlayer) {
        this.player = embeddedVideoPlayer;
    }
}
