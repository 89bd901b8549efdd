/*
 * The commands the audio player's buttons send to the text-to-speech reading.
 */
package com.ixrovel.android.reader.presenters.model;

/**
 * What the audio player's buttons ask of the text-to-speech reading.
 */
public enum TtsAction {
    PLAY,
    PAUSE,
    REPLAY,
    FAST_REWIND,
    FAST_FORWARD,
    SKIP_PREVIOUS,
    SKIP_NEXT
}
