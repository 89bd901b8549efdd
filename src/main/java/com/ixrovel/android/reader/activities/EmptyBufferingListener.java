/*
 * Shared buffering listener that does nothing. The single instance is installed by
 * EmbeddedVideoPlayer.onPrepared, and its private constructor prevents others.
 */
package com.ixrovel.android.reader.activities;

import android.media.MediaPlayer;

final class EmptyBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    static final MediaPlayer.OnBufferingUpdateListener EMPTY_BUFFERING_LISTENER = new EmptyBufferingListener();

    private EmptyBufferingListener() {
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mediaplayer, int i) {
    }
}
