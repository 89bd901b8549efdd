/*
 * Wraps EmbeddedVideoPlayer.openVideo as a Callable returning an Observable of its result. Under
 * Observable.defer, the extraction and copy run on the subscribing thread.
 */
package com.ixrovel.android.reader.activities;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

public final class VideoOpenCallable implements Callable {

    private final EmbeddedVideoPlayer player;

    private final String url;

    @Override
    public final Object call() {
        return Observable.just(
                Boolean.valueOf(this.player.openVideo(this.url)));
    }

    public VideoOpenCallable(EmbeddedVideoPlayer embeddedVideoPlayer, String str) {
        this.player = embeddedVideoPlayer;
        this.url = str;
    }
}
