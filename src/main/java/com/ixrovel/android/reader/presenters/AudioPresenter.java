/*
 * Tracks three flags that the player and the reader read back: active (player shown), readingMode
 * (pages follow the voice) and playing (voice sounding), the last one set only through
 * onPlayingChanged and stopReading. Player buttons arrive at handleAction, which records the
 * action in ttsReadingState before acting, then maps it to startReading, stopReading, the skip
 * hooks or a page move on the ReaderPresenter. A player must be attached with attachPlayer for
 * show and stop requests to reach it; without one those requests are skipped while the flags still
 * change.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.android.reader.presenters.model.TtsAction;
import com.ixrovel.android.reader.presenters.model.TtsReadingState;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.reader.views.audio.AudioPlayer;

/**
 * The reading aloud of the book with the audio player: the player's buttons ({@link TtsAction})
 * start, stop and move the reading; each engine family says how its page is read
 * ({@link #startReading()}, {@link #onSkipForward(long)}...).
 */
public class AudioPresenter extends BasePresenter {

    protected AudioPlayer audioPlayer;
    /**
     * volatile, like active and readingMode, so a write on one thread is seen by the others
     * without locking.
     */
    protected volatile boolean playing;
    /** The text-to-speech data of the device were checked. */
    public boolean dataChecked;
    protected final TtsReadingState ttsReadingState = new TtsReadingState();
    private volatile boolean active;
    private volatile boolean readingMode;

    public AudioPresenter(ReaderView readerView, ReaderPresenter presenter) {
        super(presenter);
    }

    /**
     * Starts reading aloud from the page shown: the player is shown and the reader locks on
     * reading. Engines whose page is read aloud override it; by default nothing is read.
     */
    public void startReading() {
        if (audioPlayer != null) {
            runOnHost(() -> audioPlayer.show(false));
        }
        // readingMode is set even when no player is attached; playing is not touched here and
        // waits for onPlayingChanged.
        setReadingMode(true);
    }

    public void attachPlayer(AudioPlayer player) {
        this.audioPlayer = player;
    }

    /** The player was closed: the reading stops. */
    public void onPlayerClosed() {
        // The voice is stopped first, then reading mode and the active flag are dropped, so
        // isPlaying is already false when the others change.
        stopReading();
        setReadingMode(false);
        setActive(false);
    }

    /** The player is in use (shown). */
    public void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    /** The reader is locked on reading (pages follow the voice). */
    public void setReadingMode(boolean readingMode) {
        this.readingMode = readingMode;
    }

    public final boolean isReadingMode() {
        return readingMode;
    }

    public final boolean isPlaying() {
        return playing;
    }

    /** Same as {@link #handleAction(TtsAction)}. */
    public final void execute(TtsAction action) {
        handleAction(action);
    }

    /** A button of the player was pressed. */
    public void handleAction(TtsAction action) {
        // Recorded before the switch, so actions that fall to default are kept in the reading
        // state too.
        ttsReadingState.setAction(action);
        switch (action) {
            case PLAY:
            case REPLAY:
                startReading();
                break;
            case PAUSE:
                stopReading();
                break;
            case FAST_REWIND:
                // Both fast buttons move by one sentence through the skip hooks, which do nothing
                // unless a subclass overrides them.
                onSkipBackward(1);
                break;
            case FAST_FORWARD:
                onSkipForward(1);
                break;
            case SKIP_PREVIOUS:
                // The voice is stopped before the move. In the base ReaderPresenter,
                // previousChapter and nextChapter queue a one-page engine move and refresh only
                // when the engine reports it moved.
                stopReading();
                presenter.previousChapter();
                break;
            case SKIP_NEXT:
                stopReading();
                presenter.nextChapter();
                break;
            default:
                break;
        }
    }

    /** The voice started or stopped. */
    public void onPlayingChanged(boolean newPlaying) {
        playing = newPlaying;
    }

    /** Reads on from a sentence further (step: sentences). */
    public void onSkipForward(long step) {
    }

    /** Reads again from a sentence back (step: sentences). */
    public void onSkipBackward(long step) {
    }

    public void stopReading() {
        // Cleared at once, before the stop task reaches the player, so isPlaying reads false right
        // after the call.
        playing = false;
        if (audioPlayer != null) {
            runOnHost(AudioStopTask.create(audioPlayer));
        }
    }

    /** The package of the device's text-to-speech engine ("" before it is known). */
    public final String getEnginePackage() {
        // Gives "" when no player is attached; otherwise the player's default engine.
        return audioPlayer == null ? "" : audioPlayer.getDefaultEngine();
    }
}
