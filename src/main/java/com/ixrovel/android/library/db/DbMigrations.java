/*
 * Applies app-specific schema and data upgrades to the library database by overriding per-version
 * hooks of the base DbMigrations class; each step logs its version and then issues SQL through the
 * inherited database session. Most steps walk a Cursor2 from moveToFirst for exactly getCount()
 * rows and write back through the same session, while the version 30 step also inserts through the
 * separate SQLiteDatabase given to the constructor. Sketch notes leave the note table in two
 * stages: the version 28 step shifts strokes and moves background images to files, and the version
 * 32 step moves attachments to files, drops both blob columns and marks sketches that have a
 * background file. Other steps copy preferences into a table, delete blank EPUB cover directories
 * and rewrite storage paths.
 */
package com.ixrovel.android.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.metadata.DocumentMetadata;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.notebook.model.BackgroundType;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.jpaper.store.page.Page;
import com.hw.jpaper.store.page.PageSerializer;
import com.hw.jpaper.store.page.Path2;
import com.hw.jpaper.store.page.StrokePoint;
import com.ixrovel.android.graphics.bitmap.BitmapImage;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.db.DatabaseSession;
import com.ixrovel.db.DatabaseSession.Cursor2;
import com.ixrovel.library.cache.CoverCache;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class DbMigrations extends com.ixrovel.db.DbMigrations {
    /**
     * Reduced to the application context, so holding it in this object does not keep a
     * shorter-lived caller context alive.
     */
    private final Context context;

    /**
     * Second handle used only by the version 30 step, for inserts into metadata and
     * document_metadata; every other statement goes through the inherited session.
     */
    private SQLiteDatabase database2;

    public DbMigrations(Context context, DatabaseSession databaseSession, SQLiteDatabase database2) {
        super(databaseSession);
        this.database2 = database2;
        this.context = ContextHelper.getAppContext(context);
    }

    /** Version 30 step (the base class hook that LibraryDataManager runs for 30). */
    @Override
    public final void onComplete() {
        // Turns each non-zero document rating into a metadata link, then rebuilds the document and
        // note tables so that every row's last_edit becomes 0.
        logVersion(30);
        Cursor2 cursor = database.prepare("SELECT id, rating FROM document WHERE rating != 0");
        cursor.moveToFirst();
        Log.i("DbMigrations", "Found " + cursor.getCount() + " ratings");

        // The loop runs getCount() times after moveToFirst, so a result with no ratings skips the
        // body and only the table rebuilds run.
        for (int i = 0; i < cursor.getCount(); i++) {
            int id = cursor.getInt(0);
            DocumentMetadata metadata = DocumentMetadata.fromRating(cursor.getInt(1));
            // A null id means fromRating returned metadata with no row yet, so one is created and
            // its generated id reused for the link below.
            if (metadata.id == null) {
                // create metadata from document rating
                ContentValues values = new ContentValues();
                values.put("name", metadata.getName());
                values.put("type", metadata.type.id);
                values.putNull("icon");
                values.put("created", new Date().getTime());
                values.put("uuid", 0);
                values.put("revision", 0);
                values.put("state", metadata.syncState.id);
                // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails, and
                // that value is narrowed to int as the metadata id.
                long metadataId = database2.insert("metadata", null, values);
                metadata.id = (int) metadataId;
            }

            ContentValues values = new ContentValues();
            values.put("document_id", id);
            values.put("metadata_id", metadata.id);
            // Links are written with the no-op sync action, so the new rows start without a
            // pending sync operation.
            values.put("action", SynchroAction.NOP.id);
            values.put("uuid", 0);
            database2.insert("document_metadata", null, values);

            cursor.moveToNext();
        }
        cursor.close();

        // Rebuild document table, resetting last_edit
        database.executeUpdate("ALTER TABLE document RENAME TO tmp_doc");

        // The old table was just renamed, so this CREATE always runs; the columns match the SELECT
        // list below, which means tmp_doc must already have every one of them.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS document ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "title varchar(255) DEFAULT NULL, "
                + "created TIMESTAMP NOT NULL, "
                + "last_access TIMESTAMP NOT NULL, "
                + "last_edit TIMESTAMP NOT NULL, "
                + "uuid int(11) default 0, revision int(11) default 0, state int(11) NOT NULL default " + SynchroState.LOCAL.id + ", "
                + "size int(11) DEFAULT NULL, "
                + "last_ade_sync TIMESTAMP default NULL, "
                + "publishing_date TIMESTAMP default NULL,"
                + "filename varchar(255) default NULL, "
                + "original_uri text, "
                + "local_uri text,"
                + "protection text default NULL, "
                + "summary text default NULL,"
                + "expiration_date TIMESTAMP default NULL, "
                + "nb_pages int(32) default 0,"
                + "last_read_page int(32) default 0, "
                + "md5 varchar(32) default NULL "
                + ")");

        // Ids are copied as they are, so notes and links that point at a document id still
        // resolve; only last_edit is replaced by the constant 0.
        database.executeUpdate("INSERT OR REPLACE INTO document ("
                + "id, title, created, last_access, last_edit, uuid, revision, state, "
                + "size, last_ade_sync, publishing_date, filename, original_uri, local_uri, protection, summary, expiration_date, "
                + "nb_pages, last_read_page, md5"
                + ") SELECT "
                + "id, title, created, last_access, 0, uuid, revision, state, "
                + "size, last_ade_sync, publishing_date, filename, original_uri, local_uri, protection, summary, expiration_date, "
                + "nb_pages, last_read_page, md5 FROM tmp_doc");
        database.executeUpdate("DROP TABLE tmp_doc");

        // Rebuild note table, renaming the highlight columns
        database.executeUpdate("ALTER TABLE note RENAME TO tmp_note");

        // Same shape as the old note table except that highlight_text and highlight_color become
        // text_snippet and color.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS note ("
                + "id INTEGER NOT NULL PRIMARY KEY autoincrement, "
                + "title varchar(255) DEFAULT NULL, "
                + "created TIMESTAMP NOT NULL, "
                + "last_access TIMESTAMP NOT NULL, "
                + "last_edit TIMESTAMP NOT NULL, "
                + "uuid int(11) default 0, revision int(11) default 0, state int(11) NOT NULL default " + SynchroState.LOCAL.id + ", "
                + "kind int NOT NULL default 0, "
                + "content_type int NOT NULL default 0, "
                + "ade_uuid varchar(255) default NULL, "
                + "start_pos varchar(64) default NULL, "
                + "end_pos varchar(64) default NULL, "
                + "text_snippet text default NULL, "
                + "color int default NULL, "
                + "page_num float default 0, "
                + "content text default NULL, "
                + "attachment BLOB default NULL, "
                + "background BLOB default NULL, "
                // Relations
                + "fk_document_id int default NULL, "
                + "fk_dictionary_id int default NULL, "
                + "fk_display_options int default NULL, "
                + "fk_reply_to int default NULL, "
                + "FOREIGN KEY (fk_document_id) REFERENCES document (id), "
                + "FOREIGN KEY (fk_dictionary_id) REFERENCES dictionary (id), "
                + "FOREIGN KEY (fk_display_options) REFERENCES display_options (id), "
                + "FOREIGN KEY (fk_reply_to) REFERENCES note (id)"
                + ")");

        // Maps highlight_text into text_snippet and highlight_color into color by position, and
        // resets last_edit to 0 as in the document rebuild.
        database.executeUpdate("INSERT OR REPLACE INTO note ("
                + "id, title, created, last_access, last_edit, uuid, revision, state, "
                + "kind, content_type, ade_uuid, start_pos, end_pos, text_snippet, color, page_num, content, attachment, background, "
                + "fk_document_id, fk_dictionary_id, fk_display_options, fk_reply_to"
                + ") SELECT "
                + "id, title, created, last_access, 0, uuid, revision, state, "
                + "kind, content_type, ade_uuid, start_pos, end_pos, highlight_text, highlight_color, page_num, content, attachment, background, "
                + "fk_document_id, fk_dictionary_id, fk_display_options, fk_reply_to FROM tmp_note");
        database.executeUpdate("DROP TABLE tmp_note");
    }

    /** Version 28 step (the base class hook that LibraryDataManager runs for 28). */
    @Override
    public final void onPrepare() {
        // For each sketch note, moves the background image out of the row into a file and stores
        // the strokes back shifted to match it.
        logVersion(28);

        Cursor2 cursor = database.prepare("SELECT id FROM note WHERE content_type = " + ContentType.SKETCH.id);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {

            int noteId = cursor.getInt(0);
            // A second cursor fetches the two blobs for this one note, leaving the outer id cursor
            // free to keep iterating.
            Cursor2 noteCursor = database.prepare("SELECT attachment, background FROM note WHERE id = " + noteId);
            noteCursor.moveToFirst();
            byte[] attachment = noteCursor.getBlob(0);
            List<Page> pages = PageSerializer.deserialize(attachment);
            byte[] background = noteCursor.getBlob(1);
            if (background != null) {
                Bitmap bitmap1 = BitmapFactory.decodeByteArray(background, 0, background.length);
                // Strokes are shifted before both the rendering and the re-serialization, so the
                // rendered image and the stored pages use the same coordinates.
                offsetStrokes(pages, bitmap1);
                NoteFileManager.getInstance().renderSketch(noteId, new BitmapImage(bitmap1), pages);
                // Recycled only after renderSketch has returned, since the BitmapImage wraps this
                // same bitmap.
                bitmap1.recycle();

                // The shifted pages replace the original attachment bytes, which are what the
                // UPDATE below stores.
                attachment = PageSerializer.serialize(pages);

                NoteFileManager noteFileManager = NoteFileManager.getInstance();
                try {
                    // The version 32 step later tests whether this same getBackgroundFile path
                    // exists to set background_type.
                    File backgroundFile = noteFileManager.getBackgroundFile(noteId);
                    FileUtils.writeByteArrayToFile(backgroundFile, background);
                    noteFileManager.scheduleSync(noteId, CloudFileType.NOTE_BACKGROUND, backgroundFile);
                } catch (IOException e) {
                    // A failed background write stops the migration before the UPDATE below sets
                    // background to NULL, so the image stays in the row.
                    Log.e("NoteFileUtils", e.getMessage(), e);
                    noteCursor.close();
                    cursor.close();
                    throw new RuntimeException(e);
                }
            } else {
                // Without a background the strokes stay unshifted, and the UPDATE rewrites the
                // attachment with the bytes it already held.
                NoteFileManager.getInstance().renderSketch(noteId, null, pages);
            }
            // Clears background for every sketch, including ones whose image was just written to a
            // file.
            database.execute("UPDATE note SET attachment = ?1, background = ?2 WHERE id = ?3", attachment, null, noteId);
            noteCursor.close();
            cursor.moveToNext();
        }
        cursor.close();
    }

    /** Version 32 step (the base class hook that LibraryDataManager runs for 32). */
    @Override
    public final void onRelease() {
        // Moves sketch attachments into files, rebuilds note without the attachment and background
        // blobs, then flags sketches that have a background file.
        logVersion(32);

        // simply remove the attachment column by migrating to a temp table
        // Find all notes with attachment
        Cursor2 cursor = database.prepare("SELECT id, attachment FROM note WHERE content_type = " + ContentType.SKETCH.id);
        cursor.moveToFirst();
        Log.i("DbMigrations", "Found " + cursor.getCount() + " attachments");
        // write the attachment to file
        for (int i = 0; i < cursor.getCount(); i++) {
            int noteId = cursor.getInt(0);
            byte[] attachment = cursor.getBlob(1);
            // A sketch with no attachment blob has no strokes to keep, so its whole note row is
            // deleted rather than copied.
            if (attachment == null) {
                database.execute("DELETE FROM note WHERE id = ?1", noteId);
            } else {
                // copy the attachment for each note
                File attachmentFile = NoteFileManager.getInstance().getAttachmentFile(noteId);
                try {
                    // FileUtils creates any missing parent directories before writing the bytes.
                    FileUtils.writeByteArrayToFile(attachmentFile, attachment);
                } catch (IOException e) {
                    // On a write failure the migration stops before the column is dropped.
                    Log.e("DbMigrations", "Failed to copy attachment for note " + noteId + ": " + e.getMessage(), e);
                    cursor.close();
                    throw new RuntimeException(e);
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Add background type column to note table
        database.executeUpdate("ALTER TABLE note RENAME TO tmp_note");

        // Drops the attachment and background BLOB columns and adds background_type, which must be
        // non-null.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS note ("
                + " id INTEGER NOT NULL PRIMARY KEY autoincrement,"
                + "title varchar(255) DEFAULT NULL,"
                + "created TIMESTAMP NOT NULL,"
                + "last_access TIMESTAMP NOT NULL,"
                + "last_edit TIMESTAMP NOT NULL,"
                + " uuid int(11) default 0, revision int(11) default 0, state int(11) NOT NULL default "
                + SynchroState.LOCAL.id + ", "
                + "kind int NOT NULL default 0, "
                + "content_type int NOT NULL default 0, "
                + "ade_uuid varchar(255) default NULL, "
                + "start_pos varchar(64) default NULL, "
                + "end_pos varchar(64) default NULL, "
                + "text_snippet text default NULL, "
                + "color int default NULL, "
                + "page_num float default 0, "
                + "content text default NULL, "
                + "background_type int NOT NULL default 0, "
                // Relationships
                + "fk_document_id int default NULL, "
                + "fk_dictionary_id int default NULL, "
                + "fk_display_options int default NULL, "
                + "fk_reply_to int default NULL, "
                + "FOREIGN KEY (fk_document_id) REFERENCES document (id), "
                + "FOREIGN KEY (fk_dictionary_id) REFERENCES dictionary (id), "
                + "FOREIGN KEY (fk_display_options) REFERENCES display_options (id), "
                + "FOREIGN KEY (fk_reply_to) REFERENCES note (id)"
                + ")");

        // background_type starts at 0 for every row. The pass below then sets it to IMAGE
        // for sketches that have a background file on disk.
        database.executeUpdate("INSERT OR REPLACE INTO note ("
                + "id, title, created, last_access, last_edit, uuid, revision, state, "
                + "kind, content_type, ade_uuid, start_pos, end_pos, text_snippet, color, page_num, content, "
                + "background_type, fk_document_id, fk_dictionary_id, fk_display_options, fk_reply_to"
                + ") SELECT "
                + "id, title, created, last_access, 0, uuid, revision, state, "
                + "kind, content_type, ade_uuid, start_pos, end_pos, text_snippet, color, page_num, content, 0, fk_document_id, fk_dictionary_id, fk_display_options, fk_reply_to FROM tmp_note");
        // From here on the blobs exist only in the files written by this step and the version 28
        // step.
        database.executeUpdate("DROP TABLE tmp_note");

        // mark sketches that have a background file
        Cursor2 cursor1 = database.prepare("SELECT id FROM note WHERE content_type = " + ContentType.SKETCH.id);
        // Runs after the rebuild, so the rows found here are the copies now in the new table.
        cursor1.moveToFirst();
        Log.i("DbMigrations", "Found " + cursor1.getCount() + " sketches");
        for (int i = 0; i < cursor1.getCount(); i++) {
            int noteId = cursor1.getInt(0);
            File backgroundFile = NoteFileManager.getInstance().getBackgroundFile(noteId);
            // The file is the one the version 28 step writes when a sketch had a background, so
            // only those sketches get IMAGE.
            if (backgroundFile.exists()) {
                database.execute("UPDATE note SET background_type = " + BackgroundType.IMAGE.id + " WHERE id = ?1", noteId);
            }
            cursor1.moveToNext();
        }
        cursor1.close();
    }

    /** Version 31 step (the base class hook that LibraryDataManager runs for 31). */
    @Override
    public final void onReset() {
        // Copies every entry of the default SharedPreferences into a pref_default table, then adds
        // the adobeLogin value kept in the separate "preferences" file.
        logVersion(31);
        // copy preferences into the database
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> all = prefs.getAll();

        // The key column is the primary key, so each preference name can have at most one row.
        database.executeUpdate("CREATE TABLE IF NOT EXISTS pref_default (" + "key varchar(255) NOT NULL PRIMARY KEY, "
                + "value varchar(255)" + ")");

        for (String key : all.keySet()) {
            // Every value is stored in its toString() form, so for example a boolean true is
            // passed as "true" and an int 5 as "5".
            insertPreference(key, all.get(key).toString());
        }

        SharedPreferences prefs2 = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // getString yields null when the file has no adobeLogin entry, and that null is passed on
        // unchanged.
        insertPreference("adobeLogin", prefs2.getString("adobeLogin", null));
    }


    /**
     * Deletes EPUB cover directories whose default.png has exactly the byte size of a blank white
     * cover generated here.
     */
    @Override
    public final void migrateToVersion50() {
        logVersion(50);

        // Generate a temporary cover and get its size for later comparison.
        ByteArrayOutputStream whiteImage = new ByteArrayOutputStream(4000);
        // A 480x800 bitmap filled with white gives the reference size; the PNG format ignores the
        // quality argument of 100, so the size depends only on the pixels.
        Bitmap temp = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);
        temp.eraseColor(Color.WHITE);
        temp.compress(Bitmap.CompressFormat.PNG, 100, whiteImage);
        // Only the byte count is kept; each default.png is later compared to it by file length
        // alone.
        int emptySize = whiteImage.size();
        Log.i("DbMigrations", "Magic empty size: " + emptySize);

        // The cover cache is initialized before its directory path is read.
        CoverCache.initialize();
        String coverDir = CoverCache.getCoverDirectory();
        removeEmptyCoverDirs(new File(coverDir), emptySize);
    }

    @Override
    public final void migrateToVersion55() {
        // The base step runs first, and the external storage preference is then added only on
        // devices that need the fix and where the path exists.
        super.migrateToVersion55();
        // replace external storage value
        if (DisplayUtils.needsExternalStorageFix()) {
            File file = new File("/storage/sdcard0/");
            if (file.exists()) {
                insertPreference("externalStorage", "/storage/sdcard0/");
            }
        }
    }

    @Override
    public final void migrateToVersion56() {
        // replace local storage path
        String localStorage = DisplayUtils.getLocalStoragePath();

        Cursor2 cursor = database.prepare("SELECT id, name FROM metadata WHERE type = ?1", TypeMetadata.FOLDER.id + "");
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            if (name.startsWith(localStorage)) {
                database.execute("UPDATE metadata SET name = ?1 WHERE id = ?2", name.replaceFirst(localStorage, "ext://"), id);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // The base step runs after the folder names here have been rewritten.
        super.migrateToVersion56();
    }

    /**
     * Moves every stroke point left and up by half the space left over when the background is
     * centered on a portrait screen area.
     */
    private void offsetStrokes(List<Page> sketchFile, Bitmap background) {
        int diffWidth;
        int diffHeight;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Forces portrait orientation: on a 1280x800 screen width becomes 800 and height 1280.
        if (width > height) {
            int swap = width;
            width = height;
            height = swap;
        }

        int toolbarHeight = resources.getDimensionPixelSize(R.dimen.toolbarHeight);

        // Height reserved above the drawing area: on large screens the toolbar plus 96 pixels,
        // otherwise the toolbar plus the note title bar.
        int diff = DisplayUtils.isLargeScreen() ? (toolbarHeight + 32 * 3)
                : (resources.getDimensionPixelSize(R.dimen.drawNoteTitleHeight) + toolbarHeight);

        int paddedHeight = height - diff;

        // Example: width 800, paddedHeight 1130 and a 600x1000 background give diffWidth 100 and
        // diffHeight 65; integer division truncates an odd gap such as 201 to 100.
        if (width > background.getWidth()) {
            diffWidth = (width - background.getWidth()) / 2;
        } else {
            diffWidth = 0;
        }
        // A background as large as or larger than the area is not centered, so no shift applies on
        // that axis.
        if (paddedHeight > background.getHeight()) {
            diffHeight = (paddedHeight - background.getHeight()) / 2;
        } else {
            diffHeight = 0;
        }

        // Points are changed in place, so the caller's page list carries the offset afterwards.
        for (Page page : sketchFile) {
            for (Path2 path : page) {
                for (StrokePoint lineTo : path) {
                    lineTo.x -= diffWidth;
                    lineTo.y -= diffHeight;
                }
            }
        }

    }

    /**
     * Walks the cover tree depth first and deletes a directory when it holds a blank default.png
     * and its name ends in .epub.
     */
    private void removeEmptyCoverDirs(File coverDir, int emptySize) {
        Log.i("DbMigrations", "Checking for empty covers in " + coverDir);
        // A missing path or a plain file ends the recursion for that branch.
        if (!coverDir.exists() || !coverDir.isDirectory()) {
            return;
        }

        // listFiles returns null when the directory cannot be read, so such a directory is
        // skipped.
        if (coverDir.listFiles() == null) {
            return;
        }

        boolean deleteDir = false;

        File[] listFiles = coverDir.listFiles();
        for (File file : listFiles) {
            // Subdirectories are searched before this directory's own fate is decided.
            if (file.isDirectory()) {
                removeEmptyCoverDirs(file, emptySize);
            } else {
                // only epub cover directories are deleted
                if (file.getName().equals("default.png") && file.length() == emptySize) {
                    // The first matching default.png ends the scan, and the directory is flagged
                    // only when its name ends in .epub, in any letter case.
                    deleteDir = coverDir.getName().toLowerCase().endsWith(".epub");
                    break;
                }
            }
        }

        if (deleteDir) {
            Log.i("DbMigrations", "Deleting " + coverDir);
            // deleteQuietly removes the directory with all its contents and does not throw if that
            // fails.
            FileUtils.deleteQuietly(coverDir);
        }
    }

}
