package com.hw.cookie.document.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hw.cookie.document.cache.CommentDao;
import com.hw.cookie.document.cache.DiscussionDao;
import com.hw.cookie.document.cache.MetadataDao;
import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.SynchroDocument;
import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.dao.DisplayOptionsSqlDao;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.service.AnnotationWriter;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A note commented twice: the comments join one discussion of the note and wait to be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDiscussionTest {

    @Test
    public void commentsOfANoteShareOneDiscussion() {
        SQLiteJdbcTemplate db = new SQLiteJdbcTemplate(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        });
        // the statements LibraryDataManager.createTables runs
        db.execute("CREATE TABLE IF NOT EXISTS synchro (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid int(11) default NULL, owner_uuid int(11) default NULL, local_id int(11) NOT NULL, target_local_id int(11) default NULL, type int(11) NOT NULL,revision int(11) default 0, action int(11) NOT NULL)");
        db.execute("CREATE TABLE IF NOT EXISTS display_options (id INTEGER NOT NULL PRIMARY KEY autoincrement,fontSize int NOT NULL,reflow BOOLEAN NOT NULL default 0,autoCrop BOOLEAN NOT NULL default 0,oddCropArea int default 0,evenCropArea int default 0,viewport int default NULL,fitMode int default 0,displayWidth int NULL,displayHeight int NULL,style text NULL, sharingUserIds blob default NULL, view varchar(255) default NULL)");
        SynchroDao.createTable(db);
        AnnotationSynchroService.createTable(db);
        DiscussionDao.createTable(db);
        CommentDao.createTable(db);
        MetadataDao<Annotation> metadata = new MetadataDao<>(SynchroType.METADATA_ANNOTATION, db, "note_metadata", "note", "note_metadata_link");
        metadata.createTables(db);

        SynchroMetadataDao synchro = new SynchroMetadataDao(db);
        AnnotationWriter notes = new AnnotationWriter();
        notes.metadataDao = metadata;
        notes.setAnnotationSynchroService(new AnnotationSynchroService(db, new DisplayOptionsSqlDao(db), synchro, new SynchroDao(db, synchro)));
        CommentDao comments = new CommentDao(db, SynchroType.ANNOTATION);
        DocumentCollection<Annotation> collection = new DocumentCollection<>(new DiscussionDao(db, SynchroType.ANNOTATION), comments);
        notes.setDiscussionService(collection);
        notes.initialize(null);

        Annotation note = AnnotationFactory.create(ContentType.TEXT);
        note.content = "text";
        notes.save(note);
        assertNotNull(note.getId());

        for (String text : new String[]{"first", "second"}) {
            Comment comment = new Comment(new SynchroDocument(note.getId(), SynchroType.ANNOTATION), 42);
            comment.text = text;
            collection.saveComment(comment);
        }

        assertEquals(2, collection.countComments(note));
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM discussion WHERE documentId = ?1", note.getId()).intValue());
        assertEquals(2, comments.findByDocumentId(note.getId()).size());
        assertEquals(2, collection.getCommentSynchroEntries(10).get(SynchroAction.UPDATE).size());
        assertEquals(1, collection.getDiscussionSynchroEntries(10).get(SynchroAction.UPDATE).size());
        // what the notebook's export asks and shows
        assertTrue(notes.hasComments(Collections.singletonList(note)));
        assertEquals(2, collection.referencesOf(note).size());
        assertEquals(Integer.valueOf(42), collection.referencesOf(note).get(0).authorId);
    }
}
