/*
 * Tests how sketch note files move between a SyncDevice and the full running BookariApplication,
 * both signed in to one cloud account. Each test starts LibraryActivity to boot the app, makes the
 * other device with its signup and sync plan, and creates sketches either through NoteFileManager
 * or by drawing in DrawNoteActivity. Syncs are built the same way the background service builds
 * them. NoteFileManager holds a single instance that is set up again with whichever device's
 * annotation and synchro services come next, so init must run before that device's file work.
 * Every API error reported during a sync is collected in errors, and each test expects that list
 * to be empty.
 */
package com.ixrovel.sync;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.jpaper.store.page.Page;
import com.hw.jpaper.store.page.Path2;
import com.hw.jpaper.store.page.StrokePoint;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.note.util.DrawNoteIntents;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.notes.activities.DrawNoteActivity;
import com.ixrovel.android.notes.view.DrawingArea;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.library.app.AppComponent;
import com.hw.cookie.document.model.Document2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stored files between two devices through the cloud's stand-in (reached through the app's CLOUD
 * address, -Djdk.net.hosts.file=stubs/cloud/hosts): a sketch saved on one device (its own
 * database) goes up with the sync run, comes down into the running app with its note, and is
 * fetched again by the drawing screen when it is missing there; a file gone is neither sent nor
 * fetched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store (Conscrypt ignores it)
public class StoredFileSyncTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    /**
     * Holds the unique codes of ApiErrors that the sync listener receives; JUnit makes a new test
     * instance for each test, so the list starts empty every time.
     */
    private final List<Integer> errors = new ArrayList<>();

    /**
     * Returns the same service so a call can be chained inside an expression.
     */
    private static CloudService signIn(CloudService cloud) {
        cloud.storeSubscription(cloud.login("dora1", "secret1", null, null, null, null, null, null, null).subscription);
        return cloud;
    }

    /** The account's other device: dora1 signed up there, with a sync plan. */
    private SyncDevice otherDevice() {
        // The running app later signs in to this account without signing up itself.
        SyncDevice other = new SyncDevice("other");
        other.app.getCloudService().signup("dora1", "dora@example.com", "secret1");
        serverRule.server.setSyncPlan("dora1", true);
        return other;
    }

    /** A sync run as the background service makes it, with the device's note files. */
    private SyncResult sync(AppComponent app) {
        // Records each onApiError call whose first argument is an ApiError; for every callback,
        // boolean methods get false and all others get null.
        SyncListener listener = (SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(), new Class<?>[]{SyncListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onApiError") && args[0] instanceof ApiError) {
                        errors.add(((ApiError) args[0]).uniqueCode);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // Uses whichever NoteFileManager instance was set up last, so the caller must have run
        // init for this app's services first.
        Synchronizer synchronizer = new Synchronizer(app, Book2.getInstance(), null, null, NoteFileManager.getInstance(), null, null);
        return synchronizer.createSubscriptionSync(false).sync(app.getCloudService().getSubscription(), listener);
    }

    /** The other device: a book with a sketch of one stroke, saved as the drawing screen saves it. */
    private Annotation saveSketch(SyncDevice other) {
        BookInfos book = new BookInfos();
        book.setTitle("Lektion 2");
        book.setFilePath("/sdcard/Books/lektion2.epub");
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        other.books.save(book);
        // A one-stroke sketch with two points, (10,10) and (80,50); the drawing screen later
        // reports a pointCount of 2 for it.
        Annotation sketch = AnnotationFactory.create(ContentType.SKETCH);
        sketch.setTitle("Skizze");
        sketch.bookId = book.getId();
        Path2 stroke = new Path2();
        stroke.addPoint(new StrokePoint(10, 10, 1f, 0));
        stroke.addPoint(new StrokePoint(80, 50, 1f, 1));
        Page page = new Page();
        page.addPath(stroke);
        // init must come before saveSketch so that the file is written through this device's
        // annotation and synchro services.
        NoteFileManager.init(other.annotations, other.synchro);
        other.annotations.save(sketch);
        // The note is saved first so it has an id when its sketch file is written.
        NoteFileManager.getInstance().saveSketch(new AnnotationItem(sketch, Collections.singletonList(page), null));
        return sketch;
    }

    /** The running app: the library screen starts its services and loads its data. */
    private static BookariApplication startApp() {
        // setup takes the activity through its start-up calls; idling the main looper then runs
        // the work they posted before the app is used.
        Robolectric.buildActivity(LibraryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (BookariApplication) RuntimeEnvironment.getApplication();
    }

    /** The running app signed in, its note files in use. */
    private static BookariApplication signedIn(BookariApplication app) {
        // Switches NoteFileManager from the other device to the app's own services.
        NoteFileManager.init(app.getAnnotationManager(), app.getSynchroService());
        signIn(app.getCloudService());
        return app;
    }

    /**
     * Returns the first note with this title, or null if there is none.
     */
    private static Annotation noteTitled(BookariApplication app, String title) {
        for (Annotation note : app.getAnnotationManager().getAnnotations()) {
            if (title.equals(note.getTitle())) {
                return note;
            }
        }
        return null;
    }

    @Test
    public void sketchUploadedOnOneDeviceDownloadedOnTheOther() {
        BookariApplication app = startApp();
        SyncDevice other = otherDevice();
        signIn(other.app.getCloudService());
        Annotation sketch = saveSketch(other);
        File saved = NoteFileManager.getInstance().getAttachment(sketch);
        // The bytes are read before syncing so the copy that comes down can be compared with them.
        byte[] bytes = readAll(saved);

        sync(other.app);
        SynchroInfo sent = other.synchro.findByDocument(sketch.getId(), Collections.singletonList(CloudFileType.NOTE_SKETCH)).get(0);
        // After the upload the file's row is left at NOP, and the cloud has given it a uuid above
        // zero.
        assertEquals(SynchroAction.NOP, sent.action);
        assertTrue(sent.uuid > 0);
        // Both devices share one file system, so deleting the sender's file shows that the app's
        // copy really came from the cloud.
        NoteFileManager.getInstance().deleteNoteFiles(sketch);
        assertFalse(saved.exists());

        // The running app gets the note and its sketch file in its own sync run.
        signedIn(app);
        sync(app.libraryServices);
        Annotation received = noteTitled(app, "Skizze");
        assertNotNull(received);
        File attachment = NoteFileManager.getInstance().getAttachment(received);
        assertTrue(java.util.Arrays.equals(bytes, readAll(attachment)));

        // A sketch missing on the device is fetched again when the drawing screen opens it.
        NoteFileManager.getInstance().deleteNoteFiles(received);
        DrawNoteActivity screen = Robolectric.buildActivity(DrawNoteActivity.class,
                DrawNoteIntents.createDrawIntent(app).putExtra("NOTE_ID", received.getId().intValue())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(attachment.exists());
        assertEquals(2, shown(screen).paths.get(0).pointCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void sketchFileGoneIsNotSentNorFetched() {
        BookariApplication app = startApp();
        SyncDevice other = otherDevice();
        signIn(other.app.getCloudService());
        Annotation sketch = saveSketch(other);
        // The file is deleted before the first sync, so the note goes up but the file's row stays
        // at UPLOAD.
        NoteFileManager.getInstance().deleteNoteFiles(sketch);

        // The note goes up; its file, gone, waits.
        sync(other.app);
        SynchroInfo waiting = other.synchro.findByDocument(sketch.getId(), Collections.singletonList(CloudFileType.NOTE_SKETCH)).get(0);
        assertEquals(SynchroAction.UPLOAD, waiting.action);
        assertNotNull(other.annotations.findById(sketch.getId()).uuid);

        // The note reaches the running app, its sketch is nowhere to be fetched: the screen opens empty.
        signedIn(app);
        sync(app.libraryServices);
        Annotation received = noteTitled(app, "Skizze");
        assertNotNull(received);
        File attachment = NoteFileManager.getInstance().getAttachment(received);
        DrawNoteActivity screen = Robolectric.buildActivity(DrawNoteActivity.class,
                DrawNoteIntents.createDrawIntent(app).putExtra("NOTE_ID", received.getId().intValue())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The file is still missing, the screen shows no paths, and no API error is reported for
        // the missing file.
        assertFalse(attachment.exists());
        assertTrue(shown(screen).paths.isEmpty());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void sketchesDrawnInTheNotebookGoUpAndComeDownOnTheOtherDevice() {
        BookariApplication app = startApp();
        SyncDevice other = otherDevice();
        signedIn(app);
        List<byte[]> drawn = new ArrayList<>();
        // Draws two separate sketches, one with its stroke at x 40 and one at x 90.
        for (int x : new int[] {40, 90}) {
            DrawNoteActivity screen = Robolectric.buildActivity(DrawNoteActivity.class, DrawNoteIntents.createDrawIntent(app)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            DrawingArea area = ReflectionHelpers.getField(screen, "drawView");
            // Laying out the view at 400 by 600 gives it a size, so the touches below fall inside
            // it.
            area.layout(0, 0, 400, 600);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // y is action * 30 + 10, so DOWN (0) gives 10, MOVE (2) gives 70 and UP (1) gives
                // 40.
                MotionEvent event = MotionEvent.obtain(0, 0, action, x, action * 30 + 10, 0);
                area.onTouchEvent(event);
                event.recycle();
            }
            // Apply saves the sketch; idling lets the save finish, so the latest annotation is the
            // one just drawn.
            shadowOf(screen).clickMenuItem(R.id.apply);
            shadowOf(Looper.getMainLooper()).idle();
            drawn.add(readAll(NoteFileManager.getInstance().getAttachment(app.getAnnotationManager().getLatestAnnotations(1).get(0))));
        }

        sync(app.libraryServices);
        // After the sync, every note on the app is a sketch with a cloud uuid, and its file row is
        // left at NOP.
        for (Annotation sketch : app.getAnnotationManager().getAnnotations()) {
            assertEquals(ContentType.SKETCH, sketch.getContentType());
            assertNotNull(sketch.uuid);
            assertEquals(SynchroAction.NOP, app.getSynchroService().findByDocument(sketch.getId(),
                    Collections.singletonList(CloudFileType.NOTE_SKETCH)).get(0).action);
        }

        // The other device gets both notes, without a book, and their files.
        signIn(other.app.getCloudService());
        // NoteFileManager is switched back to the other device's services before that device syncs
        // and reads its files.
        NoteFileManager.init(other.annotations, other.synchro);
        sync(other.app);
        List<Annotation> received = other.annotations.getAnnotations();
        assertEquals(2, received.size());
        for (Annotation sketch : received) {
            // These notes were drawn without a book, so they arrive with no bookId.
            assertEquals(null, sketch.bookId);
            byte[] bytes = readAll(NoteFileManager.getInstance().getAttachment(sketch));
            // The notes may arrive in any order, so each file is matched against either drawing.
            assertTrue(java.util.Arrays.equals(drawn.get(0), bytes) || java.util.Arrays.equals(drawn.get(1), bytes));
        }
        assertTrue(errors.isEmpty());
    }

    private static Page shown(DrawNoteActivity screen) {
        // drawView is a private field, read through reflection; glyphModel is the page the screen
        // currently shows.
        return ((DrawingArea) ReflectionHelpers.getField(screen, "drawView")).glyphModel;
    }

    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // Turns a read failure into a test failure that keeps the cause.
            throw new AssertionError(e);
        }
    }
}
