/*
 * Plays a video stored inside an EPUB archive. openVideo copies the archive entry named in the URL
 * to a temporary file, then posts a task through the Handler that starts the VideoView with a
 * MediaController and switches the page view with switchToBitmap(true). onPrepared installs no-op
 * listeners and a VideoCompletionListener. When playback ends, stopVideo or the completion
 * listener runs resetPlayback, which calls switchToBitmap(false), hides the container and clears
 * playing. The views, the dialog and the page view are public fields that are never assigned in
 * this class; they must be set before a video is opened or prepared.
 */
package com.ixrovel.android.reader.activities;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.reader.views.PageView;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.util.ArchiveUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmbeddedVideoPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public MnoActivity activity;

    public ViewStub stub;
    public VideoView videoView;
    public View container;
    public Dialog dialog;
    public View overlay;
    /**
     * Set inside the posted task and cleared by resetPlayback. Being volatile, the value written
     * on one thread is seen by stopVideo on another.
     */
    public volatile boolean playing;
    public PageView bitmapSwitcher;

    /**
     * A Handler created with no arguments is bound to the Looper of the thread that builds this
     * player, so posted playback work runs on that thread.
     */
    private Handler handler;
    /**
     * Null until the first posted playback task runs; the controller is replaced on every
     * playback.
     */
    protected MediaController controller;

    public EmbeddedVideoPlayer(ViewStub stub, MnoActivity activity) {
        this.stub = stub;
        this.activity = activity;
        handler = new Handler();
    }

    public final boolean openVideo(String url) {
        Log.i("EmbeddedVideoPlayer", "#### Opening video, url = " + url);

        try {
            // The match is tested on the original URL but indexed in this lowercased copy. The two
            // agree only when ".epub/" appears in the same position in both.
            String videoPath = url.toLowerCase();
            InputStream inputStream = null;

            String mediaName = "mReaderTmp.3gp";
            if (url.contains(".epub/")) {
                int ebookIndex = videoPath.indexOf(".epub/") + 6;
                int mediaIndex = ebookIndex;
                videoPath = url.substring(0, mediaIndex - 1).replace("file://", "");
                String mediaPath = url.substring(mediaIndex);
                File ebook = new File(videoPath);
                inputStream = ArchiveUtils.Entries.openStream(ebook, mediaPath);
            }

            if (inputStream != null) {
                // The temporary file name is the same on every call, so each video overwrites the
                // previous copy.
                final File tmpFile = new File(StorageUtils.getTempDir(), mediaName);
                OutputStream outputstream = new FileOutputStream(tmpFile.getAbsolutePath());
                IOUtils.copy(inputStream, outputstream);

                Log.i("EmbeddedVideoPlayer", "#### Opening video, tmpFile.getAbsolutePath() = " + tmpFile.getAbsolutePath());

                // Playback setup runs through the handler after the copy has finished, so the
                // VideoView is touched only on the handler's thread.
                handler.post(() -> {
                    playing = true;

                    videoView.setVideoPath(tmpFile.getAbsolutePath());
                    controller = new MediaController(activity);
                    controller.setAnchorView(videoView);
                    controller.setMediaPlayer(videoView);
                    videoView.setMediaController(controller);

                    Log.i("EmbeddedVideoPlayer", "#### videoView size : " + videoView.getHeight() + ", " + videoView.getWidth());

                    videoView.start();
                    videoView.requestFocus();
                    bitmapSwitcher.switchToBitmap(true);
                });
            } else {
                // A URL with no ".epub/" part, or with an entry that cannot be read, ends up here.
                // This is an IOException, so the catch below logs it.
                throw new IOException("stream is null");
            }
        } catch (IOException e) {
            Log.e("EmbeddedVideoPlayer", e.getMessage(), e);
        }

        // The result is true whether or not the copy succeeded; failures show up only in the log.
        return true;
    }

    /**
     * Does nothing until a playback has created the controller.
     */
    public final void toggleController() {
        if (controller != null) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
    }

    /**
     * Shared by stopVideo and VideoCompletionListener; it restores the page view and hides the
     * video container.
     */
    void resetPlayback() {
        bitmapSwitcher.switchToBitmap(false);
        ViewUtils.setGone(container);
        playing = false;
    }

    public final void stopVideo() {
        if (videoView != null) {
            // Stopping does nothing unless a playback was started, so reset only follows a started
            // playback, paused or not.
            if (playing) {
                videoView.pause();
                videoView.stopPlayback();
                // controller is created in the same posted task that sets playing, so it is
                // non-null here.
                controller.hide();
                resetPlayback();
            }
        }
    }

    @Override
    public final boolean onError(MediaPlayer mediaplayer, int i, int j) {
        Log.i("EmbeddedVideoPlayer", "### POSITION: " + mediaplayer.getCurrentPosition());
        // Returning false tells MediaPlayer the error was not handled. Once onPrepared has
        // installed the completion listener, that listener then runs and resets playback.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer) {
        mediaplayer.setLooping(false);
        // Assumes dialog was set before preparation; the dialog is hidden once the media is ready.
        dialog.hide();
        mediaplayer.getVideoHeight();
        mediaplayer.getVideoWidth();
        mediaplayer.setOnVideoSizeChangedListener(EmptyVideoSizeListener.EMPTY_VIDEO_SIZE_LISTENER);
        mediaplayer.setOnBufferingUpdateListener(EmptyBufferingListener.EMPTY_BUFFERING_LISTENER);
        mediaplayer.setOnSeekCompleteListener(EmptySeekListener.EMPTY_SEEK_LISTENER);
        mediaplayer.setOnCompletionListener(new VideoCompletionListener(this));
    }
}
