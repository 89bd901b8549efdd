/*
 * Shared video-size listener that does nothing. The private constructor keeps
 * EMPTY_VIDEO_SIZE_LISTENER the only instance, which EmbeddedVideoPlayer.onPrepared installs.
 */
package com.ixrovel.android.reader.activities;

import android.media.MediaPlayer;

final class EmptyVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    static final MediaPlayer.OnVideoSizeChangedListener EMPTY_VIDEO_SIZE_LISTENER = new EmptyVideoSizeListener();

    private EmptyVideoSizeListener() {
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j) {
    }
}
