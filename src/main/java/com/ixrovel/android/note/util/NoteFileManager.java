/*
 * Stores sketch notes on disk and keeps the stored files in step with the in-memory pages. Each
 * note's id picks its folder, which holds a background image, a rendered note image, the
 * serialized pages and cached thumbnails. Saving renders the pages into an image, writes the files
 * and queues each one with the sync service. Loading reads the pages back and re-renders them when
 * the rendered image is missing. init must run before anything that queues a sync, because it
 * supplies the annotation lookup and the sync service.
 */
package com.ixrovel.android.note.util;

import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.notebook.model.BackgroundType;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.service.SynchroService;
import com.hw.jpaper.platform.drawing.PImage;
import com.hw.jpaper.store.page.Page;
import com.hw.jpaper.store.page.PageSerializer;
import com.hw.jpaper.store.page.Path2;
import com.hw.jpaper.store.page.StrokePoint;
import com.hw.jpaper.util.Bounds;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.util.ImageUtils;
import com.ixrovel.android.note.model.SketchNoteFiles;
import com.ixrovel.android.notes.view.DrawingArea;
import com.ixrovel.android.graphics.bitmap.BitmapImage;
import com.ixrovel.android.utils.BitmapFiles;
import com.ixrovel.notes.storage.NoteStorage;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NoteFileManager implements NoteStorage {
    /**
     * The pattern uses only underscores as separators, so the timestamps put into file names
     * contain no colons or spaces.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
    /**
     * Filled on the first call to getDataDir and never reset, so a later change to the notes
     * directory is not picked up.
     */
    private static String rootDir;
    /**
     * Starts as an instance without services, so a call to getInstance before init returns an
     * object whose sync calls would fail.
     */
    private static NoteFileManager instance = new NoteFileManager();
    private AnnotationManager ebookReader;
    private SynchroService syncManager;

    private NoteFileManager() {
    }

    /**
     * Replaces the singleton and registers it as the sync service's note storage, so both sides
     * point at the same object.
     */
    public static NoteFileManager init(AnnotationManager annotationManager, SynchroService synchroService) {
        instance = new NoteFileManager();
        instance.ebookReader = annotationManager;
        instance.syncManager = synchroService;
        synchroService.notes = instance;
        return instance;
    }

    public static NoteFileManager getInstance() {
        return instance;
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final void initDataDir() {
        File file = new File(getDataDir());
        file.mkdirs();
        File file2 = new File(file, ".nomedia");
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e) {
                Log.e("NoteFileUtils", "Can't create nomedia file: " + file2 + " - rootFile: " + file);
                Log.e("NoteFileUtils", "" + e.getMessage(), e);
            }
        }
    }

    /**
     * Builds the name from the prefix, a timestamp and .html, then replaces spaces and colons with
     * underscores. A prefix of "My note: " becomes "My_note__" followed by the stamp. The Notes
     * folder is created if needed and any existing file of that name is overwritten.
     */
    public final File saveHtmlNote(String str, String str2) throws IOException {
        String format = dateFormat.format(new Date());
        String replace = (str2 + format + ".html").replace(" ", "_").replace(":", "_");
        String str3 = Book2.getInstance().getBaseDir() + File.separator + "Notes";
        new File(str3).mkdirs();
        String str4 = str3 + File.separator + replace;
        File file = new File(str4);
        org.apache.commons.io.FileUtils.writeStringToFile(file, str);
        return file;
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final void migrateNotes(String str) {
        if (str != null) {
            Log.i("NoteFileUtils", "Migrate notes from " + str);
            File file = new File(Book2.getInstance().getNotesDir());
            copyIfExists(new File(Book2.getInstance().getBaseDir() + File.separator + (str.equals("") ? "notes" : "notes-" + str)), file);
        }
    }

    /**
     * Returns false both when the source is missing and when the copy fails. The failure is
     * logged, not thrown.
     */
    private static boolean copyIfExists(File file, File file2) {
        if (file.exists()) {
            try {
                org.apache.commons.io.FileUtils.copyDirectory(file, file2);
                return true;
            } catch (IOException e) {
                Log.e("NoteFileUtils", e.getMessage(), e);
            }
        }
        return false;
    }

    private static String getDataDir() {
        if (rootDir == null) {
            rootDir = Book2.getInstance().getNotesDir() + File.separator + "data";
        }
        return rootDir;
    }

    // notes are spread over sub-folders of 200 ids each
    private String getNoteDir(int i) {
        // With 200 ids per folder, note 450 lives in data/2/450 and note 199 lives in data/0/199.
        return getDataDir() + File.separator + (i / 200) + File.separator + i;
    }

    /**
     * The note's folder is created as a side effect, even when the caller only checks whether the
     * file exists.
     */
    private File getFile(int i, SketchNoteFiles sketchNoteFiles) {
        File file = new File(getNoteDir(i), sketchNoteFiles.getFilename(i));
        file.getParentFile().mkdirs();
        return file;
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final File getNoteFolder(Annotation annotation) {
        return new File(getNoteDir(annotation.id.intValue()));
    }

    public final File getBackgroundFile(int i) {
        return getFile(i, SketchNoteFiles.BACKGROUND);
    }

    private File getNoteFile(int i) {
        return getFile(i, SketchNoteFiles.NOTE);
    }

    public final File getAttachmentFile(int i) {
        return getFile(i, SketchNoteFiles.ATTACHMENT);
    }

    /**
     * Copies the note image to the file named by NOTE_ID. On any failure it logs and returns null
     * instead of throwing.
     */
    public final File backupNote(int i) {
        File file = getFile(i, SketchNoteFiles.NOTE);
        File file2 = getFile(i, SketchNoteFiles.NOTE_ID);
        try {
            org.apache.commons.io.FileUtils.copyFile(file, file2);
            return file2;
        } catch (Exception e) {
            Log.e("NoteFileUtils", "" + e.getMessage(), e);
            return null;
        }
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final boolean hasMissingFiles(Annotation annotation) {
        int intValue = annotation.id;
        if (annotation.getContentType() == ContentType.SKETCH) {
            for (SketchNoteFiles sketchNoteFiles : SketchNoteFiles.getMandatoryFilesFor(annotation)) {
                if (!getFile(intValue, sketchNoteFiles).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for notes that are not sketches. The background is written and synced only if
     * its file does not yet exist, so it is never overwritten. The thumbnail is then rendered, and
     * the serialized pages are written to the attachment file and queued for sync. A failed
     * attachment write is logged and not thrown.
     */
    public final void saveSketch(AnnotationItem annotationItem) {
        if (annotationItem.annotation.getContentType() == ContentType.SKETCH) {
            int noteId = annotationItem.getNoteId();
            PImage pImage = annotationItem.background;
            if (pImage != null) {
                Bitmap bitmap = ((BitmapImage) pImage).bitmap;
                File backgroundFile = getBackgroundFile(noteId);
                if (!backgroundFile.exists()) {
                    BitmapFiles.save(bitmap, backgroundFile);
                    scheduleSync(noteId, CloudFileType.NOTE_BACKGROUND, backgroundFile);
                }
            }
            renderSketch(annotationItem.getNoteId(), annotationItem.background, annotationItem.getPages());
            int sketchNoteId = annotationItem.getNoteId();
            byte[] serialize = PageSerializer.serialize(annotationItem.getPages());
            try {
                File attachmentFile = getAttachmentFile(sketchNoteId);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(getAttachmentFile(sketchNoteId), serialize);
                scheduleSync(sketchNoteId, CloudFileType.NOTE_SKETCH, attachmentFile);
            } catch (IOException e) {
                Log.e("NoteFileUtils", "Failed to write attachment for note " + sketchNoteId + ": " + e.getMessage(), e);
            }
        }
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final void updateSketch(AnnotationItem annotationItem) {
        if (annotationItem.annotation.getContentType() == ContentType.SKETCH) {
            renderSketch(annotationItem.getNoteId(), annotationItem.background, annotationItem.getPages());
        }
    }

    /**
     * Overwrites the rendered note image, queues it for sync, and then deletes the cached scaled
     * thumbnails so that getThumbnail builds them again from the new image.
     */
    private void saveThumbnail(int i, Bitmap bitmap) {
        File noteFile = getNoteFile(i);
        BitmapFiles.save(bitmap, noteFile);
        scheduleSync(i, CloudFileType.NOTE_THUMBNAIL, noteFile);
        // drop scaled thumbnails made from the previous rendering
        File[] listFiles = noteFile.getParentFile().listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.getName().startsWith("thumbnail")) {
                    file.delete();
                }
            }
        }
    }

    public final Bitmap loadNoteBitmap(int i) {
        return decodeBitmap(getNoteFile(i));
    }

    /**
     * Returns null when the file is missing. BitmapFactory also returns null for a file it cannot
     * decode, so callers must handle null either way.
     */
    private static Bitmap decodeBitmap(File file) {
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Computes each page's stroke bounds, stores them on the page and joins them into one box. It
     * pads the box and takes in the background, draws onto a white RGB_565 bitmap offset so the
     * box starts at 0,0, saves it as the note image and frees the bitmap.
     */
    public final void renderSketch(int i, PImage pImage, List<Page> list) {
        Bitmap bitmap = null;
        if (pImage != null) {
            bitmap = ((BitmapImage) pImage).bitmap;
        }
        Bounds bounds = new Bounds();
        for (Page page : list) {
            Bounds bounds2 = new Bounds();
            page.bounds = bounds2;
            for (Path2 path2 : Collections.unmodifiableList(page.paths)) {
                for (StrokePoint strokePoint : Collections.unmodifiableList(path2.points)) {
                    short s = strokePoint.x;
                    short s2 = strokePoint.y;
                    if (s < bounds2.minX) {
                        bounds2.minX = s;
                    }
                    if (s > bounds2.maxX) {
                        bounds2.maxX = s;
                    }
                    if (s2 < bounds2.minY) {
                        bounds2.minY = s2;
                    }
                    if (s2 > bounds2.maxY) {
                        bounds2.maxY = s2;
                    }
                }
            }
            bounds.include(page.bounds);
        }
        // Each side moves out by 2 pixels so that round stroke ends are not cut off. A combined x
        // range of 10 to 110 becomes 8 to 112, giving a bitmap 104 pixels wide.
        bounds.minX -= 2;
        bounds.maxX += 2;
        bounds.minY -= 2;
        bounds.maxY += 2;
        if (bitmap != null) {
            // The background is placed at the origin, so the box is stretched to cover it from 0,0
            // to its full size.
            bounds.include(new Bounds(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        }
        // RGB_565 has no alpha channel, which is why the canvas is filled white before drawing.
        Bitmap createBitmap = Bitmap.createBitmap(bounds.maxX - bounds.minX, bounds.maxY - bounds.minY, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAlpha(255);
        canvas.drawColor(Color.WHITE);
        // Shifting by the negative minimum maps the box's top-left corner to pixel 0,0, so strokes
        // at negative coordinates are still drawn.
        canvas.translate(-bounds.minX, -bounds.minY);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        }
        for (Page page2 : list) {
            DrawingArea.drawGlyphModel(BookariApplication.getInstance(), canvas, page2, paint);
        }
        saveThumbnail(i, createBitmap);
        // The bitmap is recycled only after saveThumbnail has written it to disk.
        createBitmap.recycle();
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final File getBackground(Annotation annotation) {
        return getBackgroundFile(annotation.id.intValue());
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final File getAttachment(Annotation annotation) {
        return getAttachmentFile(annotation.id.intValue());
    }

    /**
     * Resizes the bitmap to the rectangle and writes it. A write error is logged, so the caller
     * gets no sign of failure.
     */
    private static void writeCover(Bitmap bitmap, Rect rect, File file) {
        Bitmap resized = ImageUtils.resize(bitmap, rect.width(), rect.height());
        try {
            ImageUtils.writeImage(resized, file);
        } catch (Exception e) {
            Log.e("NoteFileUtils", "Could not write cover in " + file.getAbsolutePath(), e);
        }
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final File getThumbnail(Annotation annotation, int width, int height) {
        int intValue = annotation.id;
        Rect rect = new Rect(0, 0, 100, 150);
        File file = new File(getNoteDir(intValue), "thumbnail_" + rect.width() + "x" + rect.height() + ".png");
        if (!file.exists()) {
            writeCover(loadNoteBitmap(intValue), rect, file);
        }
        return file;
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final void deleteNoteFiles(Annotation annotation) {
        if (annotation.id != null) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(getNoteDir(annotation.id.intValue())));
        }
    }

    @Override // com.ixrovel.notes.storage.NoteStorage
    public final AnnotationItem loadSketch(Annotation annotation) {
        Bitmap bitmap;
        BitmapImage bitmapImage;
        if (annotation.getBackgroundType() == BackgroundType.IMAGE && (bitmap = decodeBitmap(getBackgroundFile(annotation.id.intValue()))) != null) {
            bitmapImage = new BitmapImage(bitmap);
        } else {
            bitmapImage = null;
        }
        try {
            List<Page> deserialize = PageSerializer.deserialize(org.apache.commons.io.FileUtils.readFileToByteArray(getAttachment(annotation)));
            AnnotationItem annotationItem = new AnnotationItem(annotation, deserialize, bitmapImage);
            if (getNoteFile(annotation.id.intValue()).exists()) {
                return annotationItem;
            }
            saveSketch(annotationItem);
            return annotationItem;
        } catch (IOException e) {
            Log.w("NoteFileUtils", "Failed to read glyph model for " + annotation);
            return new AnnotationItem(annotation, null, bitmapImage);
        }
    }

    /**
     * Looks up the annotation by id and queues the file with the sync service. This needs the
     * services set by init.
     */
    public void scheduleSync(int i, CloudFileType cloudFileType, File file) {
        this.syncManager.queueFile(this.ebookReader.findById(Integer.valueOf(i)), cloudFileType, file);
    }
}
