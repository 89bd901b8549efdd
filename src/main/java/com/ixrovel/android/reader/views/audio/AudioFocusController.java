/*
 * Keeps the player's volume bar and its audio focus in step with the system's media stream.
 * bindClickListeners sizes the bar to the stream's maximum and writes every progress change back
 * as the media volume. onPlayerShown starts watching system settings so that changes made
 * elsewhere reach onVolumeChanged; onPlayerClosed stops watching and gives the focus back.
 * requestAudioFocus records a grant in hasFocus, and the focus listener clears it on a loss while
 * pausing the presenter.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.reader.presenters.model.TtsAction;

/**
 * The audio focus and the volume bar of the player. The voice asks for the focus before it speaks
 * and pauses when another app takes it; the volume bar follows the media volume, also when it is
 * changed elsewhere while the player is shown.
 */
final class AudioFocusController extends SeekBarControlView {
    final AudioManager audioManager;
    /**
     * True only between a granted request and a loss or abandon; it keeps requestAudioFocus and
     * onPlayerClosed from asking or abandoning twice.
     */
    boolean hasFocus;
    final AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Its callbacks are posted on a Handler made on the thread that builds this controller.
     */
    private final PlayerContentObserver volumeObserver = new PlayerContentObserver(new Handler(), this);

    AudioFocusController(Context context, View root, final AudioPresenter presenter) {
        super(context, root, SeekBarType.VOLUME);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only a full or transient loss pauses the voice; other changes, such as a duck or a
        // regain, are ignored, and nothing resumes the speech here.
        focusListener = focusChange -> {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                hasFocus = false;
                presenter.handleAction(TtsAction.PAUSE);
            }
        };
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        if (audioManager != null) {
            // The maximum is set before the first progress, so the current volume is not clamped
            // to the bar's default maximum.
            seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
        onVolumeChanged();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (audioManager != null) {
                    // fromUser is not checked, so setProgress from onVolumeChanged also writes
                    // back the volume it just read. Flags 0 show no system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    void requestAudioFocus() {
        // Skips the request when focus is already held, so each sentence spoken does not ask
        // again.
        if (audioManager != null && !hasFocus) {
            hasFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /** The volume bar shows the media volume. */
    void onVolumeChanged() {
        if (audioManager != null) {
            seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    void onPlayerShown() {
        // Unregistering first keeps a second show from registering the same observer twice.
        context.getContentResolver().unregisterContentObserver(volumeObserver);
        // The true argument also reports changes under descendant URIs of the system settings.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        onVolumeChanged();
    }

    void onPlayerClosed() {
        context.getContentResolver().unregisterContentObserver(volumeObserver);
        // Focus is abandoned only if it was held; hasFocus is reset so the next speech asks again.
        if (audioManager != null && hasFocus) {
            audioManager.abandonAudioFocus(focusListener);
            hasFocus = false;
        }
    }
}
