/*
 * Runs the text-to-speech player panel, and start must be called first. start stores the presenter
 * and reader view, builds the speech settings, installs a listener on the shared TtsManager and
 * either creates its engine or reuses the existing one, then wires the navigation, audio focus,
 * speed and pitch controls. speak requests audio focus and speaks one sentence with a slightly
 * varied pitch; stopPlayback stops the engine, gives focus back and resets the play icon. show,
 * hide and close drive the panel's visibility, the bottom sheet, a partial wake lock and the
 * reader's touch lock and drawer; shutdown stops the engine and releases the wake lock.
 */
package com.ixrovel.android.reader.views.audio;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.BottomSheetBehavior;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.reader.presenters.model.TtsSentence;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.utils.tts.TtsManager;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.apache.commons.lang.StringUtils;
import timber.log.Timber;

/**
 * Audio player view.
 */
public final class AudioPlayerView implements AudioPlayer {

    final Context context;
    private final TtsManager ttsManager;
    /**
     * Created on the constructing thread, so runnables posted to it run on that thread's looper.
     */
    private final Handler handler;

    private AudioPresenter presenter;

    private View root;

    private SpeechSettings speechSettings;

    /**
     * Held from the first show or hide until shutdown; null when not held or when acquiring it was
     * refused.
     */
    private PowerManager.WakeLock wakeLock;

    /** Controller of the audio focus. */
    private AudioFocusController audioFocus;

    /** Reader view. */
    ReaderView readerView;

    /** Panel containing a sheet to show and hide. */
    ViewGroup sheetContainer;

    /** Start/stop audio playback button. */
    ImageView playButton;

    public AudioPlayerView(Context context, View root) {
        this.root = root;
        this.context = context;
        this.ttsManager = TtsManager.getInstance();
        this.handler = new Handler();
    }

    @Override
    public void start(BookInfos bookInfos, AudioPresenter presenter, ReaderView readerView) {
        this.presenter = presenter;
        this.readerView = readerView;
        sheetContainer = (ViewGroup) root.findViewById(R.id.audio_player);
        speechSettings = new SpeechSettings(ttsManager, presenter, bookInfos, context);

        // Launches the tts engine, or reuses the one already created.
        SpeechListener listener = ttsManager.listener = new SpeechListener(speechSettings, presenter);
        if (ttsManager.tts == null) {
            ttsManager.tts = new TextToSpeech(context.getApplicationContext(), ttsManager);
        } else {
            listener.onEngineReady(ttsManager.tts, ttsManager.status);
        }
        // Presenter may refer to this view.
        presenter.attachPlayer(this);

        playButton = (ImageView) root.findViewById(R.id.play);

        final Spinner spinner = (Spinner) root.findViewById(R.id.languages_list);
        speechSettings.languageSpinner = spinner;

        root.findViewById(R.id.tts_open_system_settings).setOnClickListener(new OpenTtsSettingsListener(this));

        final NavigationControlView navigationControlView = new NavigationControlView(context, root, presenter, this);
        navigationControlView.bindClickListeners();
        audioFocus = new AudioFocusController(context, root, presenter);
        audioFocus.bindClickListeners();
        final SpeedControlView speedControlView = new SpeedControlView(context, root, ttsManager);
        speedControlView.bindClickListeners();
        final PitchControlView pitchControlView = new PitchControlView(context, root, ttsManager);
        pitchControlView.bindClickListeners();
    }

    @Override
    public void setLocales(List<Locale> availableLocales) {
        speechSettings.locales = availableLocales;
    }

    @Override
    public void setLocale(Locale currentLocale) {
        speechSettings.setLocale(currentLocale);
    }

    @Override
    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isSpeaking() {
        return ttsManager.isReady() && ttsManager.tts != null && ttsManager.tts.isSpeaking();
    }

    @Override
    public void speak(TtsSentence sentence) {
        // Nothing is spoken before the engine is ready, and empty text neither takes audio focus
        // nor changes the icon.
        if (!ttsManager.isReady()) {
            return;
        }

        String text = sentence.getText();

        if (StringUtils.isNotEmpty(text)) {
            audioFocus.requestAudioFocus();

            playButton.setImageResource(R.drawable.toolbar_audio_pause);
            try {
                String utteranceId = sentence.id;
                Locale locale = speechSettings.locale;
                Timber.d("speakTextWithLocale[" + locale + "]: " + text);
                HashMap<String, String> params = new HashMap<>();
                // The "utteranceId" parameter tags the utterance with the sentence id, so progress
                // callbacks can tell which sentence they concern.
                params.put("utteranceId", utteranceId);
                ttsManager.tts.setLanguage(locale);
                // Varies the configured pitch randomly by up to 5%.
                float pitch = Math.max(0.0F, (float) (((Math.random() * 2.0 - 1.0) * 5.0 / 100.0 + 1.0) * ttsManager.pitch));
                Timber.d("--- Randomize pitch: " + ttsManager.pitch + " --> " + pitch);
                ttsManager.tts.setPitch(pitch);
                // Queue mode 0 flushes any utterances still queued, so each call replaces what is
                // being spoken.
                ttsManager.tts.speak(TtsManager.prepareText(text), 0, params);
            } catch (Exception e) {
                // On failure the icon goes back to play, while the audio focus requested above
                // stays held.
                Log.e("AudioPlayerView", "speak failed: " + e.getMessage(), e);
                playButton.setImageResource(R.drawable.toolbar_audio_play);
            }
        }
    }

    @Override
    public void stopPlayback() {
        ttsManager.stop();

        AudioFocusController audioFocus = this.audioFocus;
        // Focus is given back only when it is held, and the flag is cleared so a second stop does
        // nothing here.
        if (audioFocus.audioManager != null && audioFocus.hasFocus) {
            audioFocus.audioManager.abandonAudioFocus(audioFocus.focusListener);
            audioFocus.hasFocus = false;
        }
        handler.post(new ResetPlayIconRunnable(this));
    }

    @Override
    public void stopSpeech() {
        // Unlike stopPlayback, this keeps the audio focus and leaves the play icon unchanged.
        ttsManager.stop();
    }

    @Override
    public void hidePanel() {
        // Same as an unlocked show, which does not expand the sheet.
        show(false);
    }

    @Override
    public void show(boolean locked) {
        speechSettings.setActive(true);

        // A locked show expands the sheet; 250 ms later it collapses the sheet again and hides the
        // reader's sliding drawer.
        if (locked) {
            BottomSheetBehavior.from(sheetContainer).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        ViewUtils.setVisible(root);
        if (locked) {
            new Handler().postDelayed(new CollapseSheetRunnable(this), 250);
        }
        playButton.setImageResource(R.drawable.toolbar_audio_play);
        // Does nothing if the wake lock is already held, so repeated shows take it only once.
        acquireWakeLock();
        readerView.lockTouch();
        audioFocus.onPlayerShown();
    }


    @Override
    public void hide() {
        speechSettings.setActive(false);
        ViewUtils.setVisible(root);
        acquireWakeLock();
        audioFocus.onPlayerShown();
    }

    @Override
    public void close() {
        // Takes the panel out of the layout and brings back the reader's sliding drawer; the wake
        // lock is kept until shutdown.
        ViewUtils.setGone(root);
        presenter.onPlayerClosed();
        audioFocus.onPlayerClosed();
        readerView.showSlidingDrawer();
        // Closing the player puts the sliding drawer's right margin back to 0.
        readerView.setSlidingDrawerRightMargin(0);
    }

    @Override
    public String getDefaultEngine() {
        if (ttsManager.tts == null) {
            return "";
        }
        return ttsManager.tts.getDefaultEngine();
    }

    @Override
    public void shutdown() {
        try {
            // The engine is stopped but left in the manager, so the next start reuses it instead
            // of creating a new one.
            if (ttsManager.tts != null) {
                ttsManager.tts.stop();
            }
            ttsManager.listener = null;
        } catch (Exception e) {
            Log.w("AudioPlayerView", "ttsManager.cleanTts() crashed : " + e.getMessage());
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Acquires a wake lock for the player here, so the audio remains being played while the screen is off.
     */
    private void acquireWakeLock() {
        if (wakeLock != null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioPlayerView");
        // Reference counting is on, but a lock is only created and acquired while the field is
        // null, so each lock is acquired once and released once in shutdown.
        wakeLock.setReferenceCounted(true);
        try {
            wakeLock.acquire();
        } catch (SecurityException e) {
            Log.e("AudioPlayerView", "No permission to use wake lock", e);
            // The field is left null after a refusal, so the next show or hide tries again.
            wakeLock = null;
        }
    }

}
