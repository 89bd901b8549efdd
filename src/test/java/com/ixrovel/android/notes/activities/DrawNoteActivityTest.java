/*
 * Draws one stroke on the drawing screen and saves it as a sketch note. The note is read back
 * through NoteFileManager, and the test checks the page's first path point by point. The activity
 * comes from the create-draw intent. NoteFileManager is initialised with the app's annotation
 * manager and sync service, and the draw view is laid out to 400×600 before any touch arrives.
 * Four touch events are sent: down, two moves and up. The save must finish the activity with
 * NOTE_ACTION 0 and store an annotation of type SKETCH.
 */
package com.ixrovel.android.notes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.jpaper.store.page.Path2;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.note.util.DrawNoteIntents;
import com.ixrovel.android.note.util.NoteFileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * A sketch note drawn in the notebook's drawing screen and saved: the stroke goes into a jpaper
 * page, stored with the note and read back the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class DrawNoteActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Down time and event time are both "now", and the meta state is 0. The event goes back to the
     * pool once the view has handled it, so it must not be used after that.
     */
    private static void touch(DrawNoteActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.drawView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sketchDrawnIsSavedAsJpaperPage() {
        DrawNoteActivity activity = Robolectric.buildActivity(DrawNoteActivity.class,
                DrawNoteIntents.createDrawIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = (BookariApplication) activity.getApplication();
        NoteFileManager.init(app.getAnnotationManager(), app.getSynchroService());
        // Gives the view a 400×600 size; every touch coordinate used below falls inside it.
        activity.drawView.layout(0, 0, 400, 600);

        // Down at (10,10), then moves to (60,40) and (120,90). The up event repeats (120,90), and
        // the stroke is expected to hold three points.
        touch(activity, MotionEvent.ACTION_DOWN, 10, 10);
        touch(activity, MotionEvent.ACTION_MOVE, 60, 40);
        touch(activity, MotionEvent.ACTION_MOVE, 120, 90);
        touch(activity, MotionEvent.ACTION_UP, 120, 90);
        assertTrue(activity.drawView.noteChanged);

        activity.save();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // A default of -1 tells a missing extra apart from the expected action 0.
        assertEquals(0, DrawNoteActivity.getLastResult().getIntExtra("NOTE_ACTION", -1));
        Annotation saved = app.getAnnotationManager().getLatestAnnotations(1).get(0);
        assertEquals(ContentType.SKETCH, saved.getContentType());
        AnnotationItem item = NoteFileManager.getInstance().loadSketch(saved);
        assertNotNull(item.getPages());
        Path2 stroke = item.getPages().get(0).paths.get(0);
        assertEquals(3, stroke.pointCount());
        // Point index 2 is the third point, the last move at (120,90).
        assertEquals(120, stroke.points.get(2).x);
        assertEquals(90, stroke.points.get(2).y);
    }
}
