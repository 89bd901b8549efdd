/*
 * Edits one sketch note on a DrawingArea. onCreate picks the note, then either downloads its
 * missing files or shows its first page of strokes over an optional background; save, delete or
 * back then end the screen. The note and the background bitmap reach the activity through static
 * fields that createIntent sets and onCreate reads and clears, so each launch with a handed-over
 * note must go through createIntent. The outcome is also kept in a static result that can be read
 * once.
 */
package com.ixrovel.android.notes.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.notebook.model.BackgroundType;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.jpaper.store.page.Page;
import com.ixrovel.android.graphics.bitmap.BitmapImage;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.note.util.DrawNoteIntents;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.notes.download.ProgressConsumer;
import com.ixrovel.android.notes.download.SketchDownloadConsumer;
import com.ixrovel.android.notes.download.SketchDownloadTask;
import com.ixrovel.android.notes.download.SketchSaveTask;
import com.ixrovel.android.notes.view.DrawingArea;
import com.ixrovel.android.utils.AlertDialogs;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;

import java.util.Collections;
import java.util.List;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Draws a sketch note: the strokes go into a jpaper page, saved with the note through
 * {@link SketchSaveTask}. A note is opened by its id ("NOTE_ID"), or handed over by the reader
 * (with the page image as background); without either a new sketch is made.
 * <p>
 * The result is kept for the reader in {@link #getLastResult()}: its "NOTE_ACTION" extra is the
 * result code set on leaving (0 saved, 1 removed).
 */
public final class DrawNoteActivity extends MnoActivity {

    /**
     * Brush sizes offered by the brush popup. The default thickness of 3 is among them, so that
     * item starts checked.
     */
    private static final int[] THICKNESSES = {1, 3, 6};

    /**
     * Static so the result outlives this activity. It is set by setResultCode and cleared by
     * prepareLaunch and getLastResult.
     */
    private static Intent lastResult;
    /**
     * Handover to the next onCreate, which clears both fields so a later launch doesn't pick them
     * up.
     */
    private static Annotation pendingAnnotation;
    private static Bitmap pendingBackground;

    DrawingArea drawView;
    boolean exitAfterSave;
    BalloonPopupMenu brushPopup;
    /**
     * Current brush size, passed to the drawing area in onCreate and compared with each size to
     * check the matching brush item.
     */
    int thickness = 3;
    /**
     * Decides whether the area is editable, whether save and brush items appear, and whether back
     * asks to save.
     */
    boolean ownedByUser = true;
    CloudShareService groupMembers;
    String title;

    private AnnotationManager annotations;
    private Annotation annotation;
    private BitmapImage background;

    public static Intent createIntent(Context context, Annotation annotation) {
        pendingAnnotation = annotation;
        // Cleared here so a bitmap left over from an earlier launch can't become this note's
        // background.
        pendingBackground = null;
        return DrawNoteIntents.createDrawIntent(context);
    }

    /** For a note drawn over a page image: the image becomes the note's background. */
    public static Intent createIntentWithBitmap(Context context, Annotation annotation, Bitmap bitmap) {
        Intent intent = createIntent(context, annotation);
        // Set after createIntent, because createIntent clears it.
        pendingBackground = bitmap;
        return intent;
    }

    /** Forgets the result of an earlier launch. */
    public static void prepareLaunch() {
        // Called before a launch so a result left from an earlier launch isn't taken for this
        // one's.
        lastResult = null;
    }

    /** The result of the last launch, once: it is cleared when read. */
    public static Intent getLastResult() {
        Intent result = lastResult;
        lastResult = null;
        return result;
    }

    @Override
    public final String getPageName() {
        return "DrawNoteActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookariApplication app = BookariApplication.getInstance();
        annotations = app.getAnnotationManager();
        groupMembers = app.libraryServices.getCloudShareService();
        drawView = new DrawingArea(this, null);
        drawView.setCacheDirectory(getCacheDir());
        // Set before any page is shown, so the first stroke uses the default size and opaque
        // black.
        drawView.setThickness(thickness);
        drawView.setColor(0xff000000);
        setContentView(drawView);

        // The pending fields are read and then cleared at once. A recreated activity therefore
        // falls back to the NOTE_ID extra or to a new sketch.
        annotation = pendingAnnotation;
        if (pendingBackground != null) {
            background = new BitmapImage(pendingBackground);
        }
        pendingAnnotation = null;
        pendingBackground = null;
        int noteId = getIntent().getIntExtra("NOTE_ID", -1);
        // A handed-over note wins over the NOTE_ID extra; -1 means no id was given.
        if (annotation == null && noteId != -1) {
            annotation = annotations.findById(noteId);
        }
        // No note came from either source, or the id wasn't found, so a new sketch is made and
        // titled.
        if (annotation == null) {
            annotation = AnnotationFactory.create(ContentType.SKETCH);
            annotation.setTitle(getString(R.string.notetype_sketch));
        }
        title = annotation.getTitle();
        new AnnotationTitleUpdater(this, annotation).run();
        setTitle(title);
        drawView.setEditable(ownedByUser);

        // Only a note with an id can have stored files. When some are missing, showing the sketch
        // is left to the download.
        if (annotation.id != null && NoteFileManager.getInstance().hasMissingFiles(annotation)) {
            download();
        } else {
            // An unsaved note, or one of another content type, starts blank on the handed-over
            // background; a saved sketch is read from its files.
            showSketch(annotation.id == null || annotation.getContentType() != ContentType.SKETCH
                    ? new AnnotationItem(annotation, null, background)
                    : NoteFileManager.getInstance().loadSketch(annotation));
        }
    }

    private void download() {
        AnnotationItem item = new AnnotationItem(annotation, null, background);
        SketchDownloadTask task = new SketchDownloadTask(item, BookariApplication.getInstance().getBookReaderCollection(),
                BookariApplication.getInstance().getCloudService());
        task.showProgressDialog(this);
        // Each progress value reaches ProgressConsumer on the main thread. toList holds back the
        // end, so SketchDownloadConsumer runs once when all values are in; a failure calls
        // finishDownload instead.
        Observable.create(task::subscribeDownload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new ProgressConsumer(task, this))
                .toList()
                .subscribe(new SketchDownloadConsumer(task, this), error -> task.finishDownload(this));
    }

    /** Shows the sketch once its files are downloaded. */
    public void onDownloadFinished(AnnotationItem item) {
        // Reads the sketch again from the files just downloaded rather than from the item passed
        // in.
        showSketch(NoteFileManager.getInstance().loadSketch(item.annotation));
    }

    private void showSketch(AnnotationItem item) {
        List<Page> pages = item.getPages();
        // A background loaded with the files replaces the handed-over one; otherwise the one
        // already set stays.
        if (item.background instanceof BitmapImage) {
            background = (BitmapImage) item.background;
        }
        drawView.setBackgroundBitmap(background != null ? background.bitmap : null);
        // Only the first page is edited, and with no pages a blank page is started.
        drawView.setGlyphModel(pages == null || pages.isEmpty() ? new Page() : pages.get(0));
    }

    /** Saves the note and its sketch (the page of strokes and the rendered image), then leaves. */
    void save() {
        // The image background type is set only when a background exists; otherwise the note keeps
        // its type.
        if (background != null) {
            annotation.backgroundType = BackgroundType.IMAGE;
        }
        // The page being drawn is saved as the note's only page, together with the background.
        AnnotationItem item = new AnnotationItem(annotation, Collections.singletonList(drawView.glyphModel), background);
        new SketchSaveTask(item, annotations, new FinishAfterSave(this)).execute(this);
    }

    /** Leaves without asking to save. */
    void exit() {
        drawView.setNoteChanged(false);
        finish();
    }

    /** Keeps the result for the reader (the code is its NOTE_ACTION) and sets it as the activity's. */
    void setResultCode(int code) {
        // For a sketch that was never saved, NOTE_ID carries a null id.
        lastResult = new Intent().putExtra("NOTE_ACTION", code).putExtra("NOTE_ID", annotation.id);
        setResult(code, lastResult);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A note the user can't edit gets neither save nor brush items, and delete is offered only
        // for a stored note.
        if (ownedByUser) {
            menu.add(Menu.NONE, R.id.apply, Menu.NONE, R.string.save_label).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, R.id.settings, Menu.NONE, R.string.draw).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (annotation.id != null) {
            menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete_label);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.apply) {
            save();
        } else if (id == R.id.settings) {
            // The item may have no view (for example in the overflow), so showBrushes falls back
            // to the drawing area as anchor.
            showBrushes(findViewById(R.id.settings));
        } else if (id == R.id.delete) {
            // Deletion with its dependants runs on the io thread; FinishConsumer gets the result
            // on the main thread.
            Observable.fromCallable(() -> annotations.delete(annotation, DeleteMode.WITH_DEPS))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FinishConsumer(this));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showBrushes(View anchor) {
        // A new popup is built each time, so the checked size always follows the current
        // thickness.
        brushPopup = new BalloonPopupMenu(anchor != null ? anchor : drawView);
        for (int size : THICKNESSES) {
            // The item's listener needs the item: it is reached through this one-element holder.
            final View.OnClickListener[] listener = new View.OnClickListener[1];
            BrushStyle brush = new BrushStyle(size + " dp", null, size == thickness, v -> listener[0].onClick(v));
            listener[0] = new ThicknessClickListener(this, brush, size);
            brushPopup.addItem(brush);
        }
        brushPopup.show();
    }

    @Override
    public void onBackPressed() {
        // When there is nothing to save, or the user may not save, the screen is left at once with
        // RESULT_CANCELED.
        if (!drawView.noteChanged || !ownedByUser) {
            setResultCode(RESULT_CANCELED);
            super.onBackPressed();
            return;
        }
        // Otherwise leaving waits on the user, who chooses save or discard through the two
        // listeners.
        AlertDialog.Builder builder = AlertDialogs.builder(this)
                .setTitle(title)
                .setPositiveButton(R.string.save_label, new SaveClickListener(this))
                .setNegativeButton(R.string.quit, new DiscardClickListener(this));
        DialogUtils.show(this, builder);
    }
}
