/*
 * Wraps one MediaRecorder that records mono audio to a file path. startRecording builds and
 * configures a new recorder, and stopRecording stops, releases and drops it. isRecording needs
 * both a live recorder and a successful start.
 */
package com.ixrovel.android.reader.views.readium;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public final class RecordingManager {
    private boolean recording = false;
    private MediaRecorder recorder = null;

    public final void startRecording(String path) {
        this.recorder = new MediaRecorder();
        this.recorder.setAudioSource(1);
        this.recorder.setOutputFormat(2);
        // Audio settings are 44,100 Hz sampling, 96,000 bits per second and one channel.
        this.recorder.setAudioSamplingRate(44100);
        this.recorder.setAudioEncodingBitRate(96000);
        this.recorder.setAudioChannels(1);
        this.recorder.setAudioEncoder(3);
        this.recorder.setOutputFile(path);
        try {
            this.recorder.prepare();
        } catch (IOException e) {
            Log.w("RecordingManager", "prepare() failed", e);
        }
        try {
            this.recorder.start();
            this.recording = true;
        } catch (Exception e) {
            Log.w("RecordingManager", "start() failed", e);
        }
    }

    public final void stopRecording() {
        // The flag is cleared first, so isRecording is false even if stop throws below.
        this.recording = false;
        if (this.recorder != null) {
            try {
                this.recorder.stop();
            } catch (Exception e) {
                Log.w("RecordingManager", "stop() failed", e);
            }
            // The recorder is released and dropped even when stop failed.
            this.recorder.release();
            this.recorder = null;
        }
    }

    public final void release() {
        // Does nothing when no recorder exists.
        if (this.recorder != null) {
            stopRecording();
        }
    }

    public final boolean isRecording() {
        return this.recorder != null && this.recording;
    }
}
