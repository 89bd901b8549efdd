/*
 * Shared seek-complete listener that ignores every callback. EmbeddedVideoPlayer.onPrepared
 * installs its single instance on the MediaPlayer.
 */
package com.ixrovel.android.reader.activities;

import android.media.MediaPlayer;

final class EmptySeekListener implements MediaPlayer.OnSeekCompleteListener {

    static final MediaPlayer.OnSeekCompleteListener EMPTY_SEEK_LISTENER = new EmptySeekListener();

    private EmptySeekListener() {
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaplayer) {
    }
}
