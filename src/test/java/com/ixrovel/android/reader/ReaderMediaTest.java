/*
 * Opens the course book in a ReaderActivity under Robolectric, with a stub speech engine set into
 * the shared TtsManager, and drives the reader's media features through their views and callbacks.
 * These features are the read-aloud voice check and the player's buttons, the page script's
 * storage and recording calls, the full-screen picture overlay and the embedded video player.
 * Every test starts from openCourseBook, which waits through settle until the book is loaded.
 * closeBook closes the presenter and takes the stub back out of the shared manager. Results are
 * read from Robolectric shadows: started intents, the latest toast, the last URL the web view
 * loaded and the video's path.
 */
package com.ixrovel.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.reader.activities.EmbeddedVideoPlayer;
import com.ixrovel.android.reader.activities.ImageOverlayActivity;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.activities.VideoOpenCallable;
import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumStorageManager;
import com.ixrovel.android.reader.presenters.webview.readium.storage.Namespace;
import com.ixrovel.android.reader.views.BaseReaderView;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.android.reader.views.readium.StorageJsInterface;
import com.ixrovel.android.utils.tts.TtsManager;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The reader's media on the course book: reading aloud and its player, the course pages' storage
 * and voice recordings, a picture of the book zoomed full screen and a video of the book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderMediaTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * The package name the stub reports as the default engine. The voice check's intent must be
     * sent to this package, and the first test registers a check activity under it.
     */
    private static final String ENGINE = "com.example.tts";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private ReaderActivity activity;
    private ReaderPresenter presenter;
    /**
     * The stub set into TtsManager for the current test; the speed buttons are checked through its
     * rate field.
     */
    private VoiceEngine voice;

    /** The device's speech engine: it keeps the rate and pitch it was last given. */
    static final class VoiceEngine extends TextToSpeech {
        /**
         * Both start at the normal 1, so a changed value shows the app called the setter.
         */
        float rate = 1f;
        float pitch = 1f;

        /**
         * TtsManager is passed as the OnInitListener, so the engine reports its start-up to the
         * same manager the app reads.
         */
        VoiceEngine(Context context) {
            super(context, TtsManager.getInstance());
        }

        /**
         * Always answers ENGINE. The first test shows this alone is not enough: the engine's
         * check-data activity must also resolve.
         */
        @Override
        public String getDefaultEngine() {
            return ENGINE;
        }

        @Override
        public int setSpeechRate(float speechRate) {
            rate = speechRate;
            return SUCCESS;
        }

        @Override
        public int setPitch(float pitch) {
            this.pitch = pitch;
            return SUCCESS;
        }
    }

    @Before
    public void openCourseBook() throws InterruptedException {
        // The engine is the app's one shared instance: each test starts with a fresh one.
        TtsManager tts = TtsManager.getInstance();
        voice = new VoiceEngine(org.robolectric.RuntimeEnvironment.getApplication());
        // The fields are set straight on the singleton: the stub, a successful init status and
        // normal pitch. The player test later reads the pitch back through TtsManager.pitch.
        tts.tts = voice;
        tts.status = TextToSpeech.SUCCESS;
        tts.pitch = 1f;
        Intent intent = new Intent().setData(Uri.parse("book://1"));
        // setup() takes the activity through create, start and resume. Loading then goes on in the
        // presenter's task queue.
        activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        presenter = activity.getPresenter();
        // bookLoaded is only set once the queued load has run, so it is checked after settle.
        settle();
        assertTrue(presenter.bookLoaded);
    }

    @After
    public void closeBook() {
        // presenter is still null if setup failed before it was read.
        if (presenter != null) {
            presenter.close();
        }
        // Puts the shared manager back in its no-engine state, so the stub does not carry into
        // later tests.
        TtsManager.getInstance().tts = null;
        TtsManager.getInstance().status = TextToSpeech.ERROR;
    }

    /**
     * Queues a task on the presenter and waits up to ten seconds for it to run; a timeout fails
     * the test. Idling the main looper afterwards delivers what the presenter's work posted to the
     * main thread.
     */
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        presenter.startTask("settle", done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseReaderView readerView() {
        // The reader view is reached only through the presenter. It is cast to the base class
        // whose onReaderAction the tests fire.
        return (BaseReaderView) presenter.getReaderView();
    }

    /** Reading aloud asks the engine's voice data first, once; without an engine it says so. */
    @Test
    public void readingAloudChecksTheVoicesOfTheEngineFirst() throws InterruptedException {
        AudioPresenter tts = presenter.getTtsPresenter();
        assertEquals(View.GONE, activity.findViewById(R.id.audio_player).getVisibility());
        // No activity answers the check-data intent yet, so the TTS action shows the no-engine
        // toast and leaves the audio presenter inactive.
        readerView().onReaderAction(ReaderAction.TTS);
        assertEquals(activity.getString(R.string.tts_no_default_engine), ShadowToast.getTextOfLatestToast());
        assertFalse(tts.isActive());

        // Registers an activity of the ENGINE package for the CHECK_TTS_DATA action, so the next
        // TTS action can resolve it.
        ResolveInfo check = new ResolveInfo();
        check.activityInfo = new ActivityInfo();
        check.activityInfo.packageName = ENGINE;
        check.activityInfo.name = ENGINE + ".CheckVoiceData";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.speech.tts.engine.CHECK_TTS_DATA"), check);
        readerView().onReaderAction(ReaderAction.TTS);
        // The check is started for a result and sent to the engine's package.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ENGINE, asked.getComponent().getPackageName());

        // The answer lists two voices under availableVoices and comes back with
        // CHECK_VOICE_DATA_PASS. receiveResult hands it to the activity's result handling.
        Intent voices = new Intent().putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList("deu-DEU", "eng-GBR-x-rp")));
        shadowOf(activity).receiveResult(asked, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, voices);
        // settle lets the work that follows the result finish before the flags and the player's
        // visibility are read.
        settle();
        assertTrue(tts.dataChecked);
        assertTrue(tts.isActive());
        assertTrue(tts.isReadingMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_player).getVisibility());

        // Once checked, the engine is not asked again.
        readerView().onReaderAction(ReaderAction.TTS);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The player's buttons set the voice's speed and pitch and turn the lessons. */
    @Test
    public void playerButtonsSetSpeedAndPitchAndTurnLessons() throws InterruptedException {
        // The speed, pitch and page controls are all looked up inside the audio_player view.
        View player = activity.findViewById(R.id.audio_player);
        SeekBar speed = (SeekBar) player.findViewById(R.id.ap_speed_seekbar);
        // Half the bar is the normal speed; the up button then adds one step to the progress.
        speed.setProgress(speed.getMax() / 2);
        player.findViewById(R.id.ap_speed_up).performClick();
        assertEquals(speed.getMax() / 2 + 1, speed.getProgress());
        // The rate follows 2^(2·progress/max − 1): progress 0 gives 0.5, half gives 1 and full
        // gives 2. With a max of 100, progress 51 gives 2^0.02 ≈ 1.014, just above normal.
        assertEquals(Math.pow(2, 2.0 * speed.getProgress() / speed.getMax() - 1), voice.rate, 1e-4);
        assertTrue(voice.rate > 1f);
        // The slowest speed is half the normal one, and the bar goes no lower.
        speed.setProgress(0);
        player.findViewById(R.id.ap_speed_down).performClick();
        assertEquals(0, speed.getProgress());
        assertEquals(0.5f, voice.rate, 1e-4);

        SeekBar pitch = (SeekBar) player.findViewById(R.id.ap_pitch_seekbar);
        // At the top of the bar, pitch up keeps the progress at max and the pitch reaches 2. It is
        // read from the shared TtsManager, not from the stub.
        pitch.setProgress(pitch.getMax());
        player.findViewById(R.id.ap_pitch_up).performClick();
        assertEquals(2f, TtsManager.getInstance().pitch, 1e-4);

        player.findViewById(R.id.skip_next).performClick();
        // Two rounds of settle let work queued during the first round finish before the page
        // number is read.
        settle();
        settle();
        assertEquals(2.0, presenter.getBookReader().getCurrentPageNumber(), 0);
        // Play switches the audio presenter into reading mode.
        player.findViewById(R.id.play).performClick();
        assertTrue(presenter.getTtsPresenter().isReadingMode());
    }

    /** The course page's storage and voice recordings, through its script interface. */
    @Test
    public void pageStoresValuesAndRecordsTheVoice() throws Exception {
        // The reader view here is the Readium one; its web view carries the interface the page
        // scripts call.
        WebView web = ((ReadiumReaderView) presenter.getReaderView()).getWebView();
        // The interface object is fetched by the name it was registered under in the web view.
        StorageJsInterface scripts = (StorageJsInterface) shadowOf(web).getJavascriptInterface("recordingsCallbacks");
        assertNotNull(scripts);

        // Without the storage permission the page is told it is forbidden.
        scripts.notifyStorageSave("localStorage", "lesson1", "{\"done\":true}", "saved");
        // Answers are posted to the main thread and delivered as a javascript: URL loaded into the
        // web view. The looper is idled before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first number is the outcome code: 1 here, and 0 once permissions are granted below.
        assertEquals("javascript:ixrovel.storage.onResult(1, \"localStorage\", \"lesson1\")", shadowOf(web).getLastLoadedUrl());

        // Both grants go to the application at once: storage for the saves, audio for the
        // recordings that follow.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        scripts.notifyStorageSave("localStorage", "lesson1", "{\"done\":true}", "saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:ixrovel.storage.onResult(0, \"localStorage\", \"lesson1\")", shadowOf(web).getLastLoadedUrl());
        // A separate storage manager for the same book, given null as its second argument, reads
        // back the value the save wrote.
        ReadiumStorageManager stored = new ReadiumStorageManager(presenter.bookInfos, null);
        assertEquals("{\"done\":true}", stored.getLocalStorage().getString("lesson1"));

        // Starting a recording switches the interface's recordingManager into recording at once,
        // with no looper idling.
        scripts.notifyRecordingsAudioStart("audio", "take1");
        assertTrue(scripts.recordingManager.isRecording());
        // What the microphone gave.
        File take = stored.getRecordingFile(Namespace.AUDIO, "take1");
        // The test writes the take's file at the path the manager uses for AUDIO and take1, so
        // stopping finds it there.
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Stopping ends the recording and reports 0 with the take's namespace and key through
        // onResult.
        scripts.notifyRecordingsAudioStop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scripts.recordingManager.isRecording());
        assertEquals("javascript:ixrovel.storage.onResult(0, \"audio\", \"take1\")", shadowOf(web).getLastLoadedUrl());

        // A recording that left no file fails.
        scripts.notifyRecordingsAudioStart("audio", "take2");
        scripts.notifyRecordingsAudioStop();
        shadowOf(Looper.getMainLooper()).idle();
        // take2 left no file, so the stop is answered through onRecordingResult with 4 instead of
        // onResult.
        assertEquals("javascript:ixrovel.storage.onRecordingResult(4)", shadowOf(web).getLastLoadedUrl());

        // Deleting removes the recording file itself and reports 0.
        scripts.notifyStorageDelete("audio", "take1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(take.exists());
        assertEquals("javascript:ixrovel.storage.onResult(0, \"audio\", \"take1\")", shadowOf(web).getLastLoadedUrl());
        // A second delete of the same key, now with no file, reports 3 instead of 0.
        scripts.notifyStorageDelete("audio", "take1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:ixrovel.storage.onResult(3, \"audio\", \"take1\")", shadowOf(web).getLastLoadedUrl());
    }

    /** A picture of the book opens full screen at its size; a tap closes it. */
    @Test
    public void pictureOpensFullScreenAndCloses() throws Exception {
        File picture = folder.newFile("picture.png");
        // A 40×30 RGB PNG in a temporary file; the overlay must keep this size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        // showImage only starts the overlay activity. The test builds that activity itself from
        // the started intent.
        presenter.getReaderView().showImage(picture.getAbsolutePath());
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageOverlayActivity.class.getName(), shown.getComponent().getClassName());

        ImageOverlayActivity overlay = Robolectric.buildActivity(ImageOverlayActivity.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The zoomable image is the first child of the overlay's content frame.
        ImageViewTouch image = (ImageViewTouch) ((android.view.ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
        Drawable drawable = image.getDrawable();
        // An intrinsic size equal to the file's pixels shows the bitmap was decoded without
        // scaling.
        assertEquals(40, drawable.getIntrinsicWidth());
        assertEquals(30, drawable.getIntrinsicHeight());
        // The single-tap listener is private, so it is read by reflection and called the way the
        // view's gesture handling would call it.
        ImageViewTouch.OnImageViewTouchSingleTapListener tap = ReflectionHelpers.getField(image, "mSingleTapListener");
        tap.onSingleTapConfirmed();
        assertTrue(overlay.isFinishing());
    }

    /** The player as the reader view sets it up over its page, playing the video of a course book. */
    private EmbeddedVideoPlayer playingVideoOfTheBook() throws Exception {
        File book = folder.newFile("course.epub");
        // A minimal EPUB archive holding only the video entry. Its eight bytes are what the player
        // must extract.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            zip.putNextEntry(new ZipEntry("OEBPS/video/Dialog.mp4"));
            zip.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            zip.closeEntry();
        }
        // The player's views are set by hand, with the reader view's private pageView as the
        // bitmap switcher.
        EmbeddedVideoPlayer player = new EmbeddedVideoPlayer(null, activity);
        player.container = new FrameLayout(activity);
        player.videoView = new VideoView(activity);
        player.bitmapSwitcher = ReflectionHelpers.getField(readerView(), "pageView");

        // The URL runs into the archive: the book's file path, then the entry's path inside it.
        String url = "file://" + book.getAbsolutePath() + "/OEBPS/video/Dialog.mp4";
        // defer subscribes to the Observable the callable returns, and blockingFirst waits for its
        // first value, which must be TRUE. Idling the looper then runs what the open posted to the
        // main thread.
        assertEquals(Boolean.TRUE, Observable.defer(new VideoOpenCallable(player, url)).blockingFirst());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** A video of the book is taken out of it and played over the page; stopping it hides the player. */
    @Test
    public void videoOfTheBookPlaysOverThePage() throws Exception {
        EmbeddedVideoPlayer player = playingVideoOfTheBook();
        // The VideoView's shadow keeps the path it was given. That file holds the extracted entry,
        // eight bytes as written.
        File extracted = new File(shadowOf(player.videoView).getVideoPath());
        assertEquals(8, extracted.length());
        assertTrue(player.playing);
        assertTrue(player.videoView.isPlaying());

        // stopVideo clears playing and hides the container.
        player.stopVideo();
        assertFalse(player.playing);
        assertEquals(View.GONE, player.container.getVisibility());

        // A video that is not in a book can't be opened: nothing plays, and nothing is thrown.
        assertTrue(player.openVideo("file://" + folder.getRoot() + "/Dialog.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.playing);
    }

    /** A video paused with its controller's button is still stopped, and the player hidden. */
    @Test
    public void videoPausedWithItsControllerIsStoppedToo() throws Exception {
        EmbeddedVideoPlayer player = playingVideoOfTheBook();
        // The MediaController is private to the player and read by reflection.
        MediaController controller = ReflectionHelpers.getField(player, "controller");
        // The controller's pause button has the platform's own id, looked up by name in the
        // android package.
        controller.findViewById(Resources.getSystem().getIdentifier("pause", "id", "android")).performClick();
        assertFalse(player.videoView.isPlaying());

        // stopVideo still resets the player and hides it, though the VideoView is already paused.
        player.stopVideo();
        assertFalse(player.playing);
        assertEquals(View.GONE, player.container.getVisibility());
    }
}
