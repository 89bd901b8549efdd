/*
 * Builds an in-memory SQLite database with the synchro, display option, annotation, discussion,
 * comment and note metadata tables. It wires one notes service to a discussion collection, saves
 * one text note, and then checks how comments saved through that collection are grouped. Every
 * test saves comments through commentOnNote, and the collection chooses each comment's discussion.
 * The tests then read the comment, discussion and synchro tables to see how the comments were
 * grouped. The setup order matters: tables are made before any DAO uses them, and the note is
 * saved last so that its id exists for the comments.
 */
package com.hw.cookie.document.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hw.cookie.document.cache.CommentDao;
import com.hw.cookie.document.cache.DiscussionDao;
import com.hw.cookie.document.cache.MetadataDao;
import com.hw.cookie.document.model.Comment;
import com.hw.cookie.document.model.Discussion;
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
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A note commented twice: the comments join one discussion of the note and wait to be sent. An
 * answer stays an answer, and a book with the note's id keeps a discussion of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDiscussionTest {

    /**
     * The database that every DAO here shares; the tests also query it directly to count
     * discussion rows, which the services do not expose.
     */
    private SQLiteJdbcTemplate db;
    private AnnotationWriter notes;
    private CommentDao comments;
    /**
     * The discussion and comment store for annotations. It is handed to the notes service as its
     * discussion service and is also what the tests call, so both work on the same rows.
     */
    private DocumentCollection<Annotation> collection;
    /**
     * The single saved note; its local id is the documentId of every note comment and discussion
     * in these tests.
     */
    private Annotation note;

    /** A saved note, with its notes service and discussions as LibraryDataManagerBase wires them. */
    @Before
    public void saveNote() {
        // A helper with no name opens an in-memory database, and its empty onCreate and onUpgrade
        // leave every table to the explicit statements below, so each test starts from empty
        // tables.
        db = new SQLiteJdbcTemplate(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        });
        // the statements LibraryDataManager.createTables runs
        db.execute("CREATE TABLE IF NOT EXISTS synchro (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid int(11) default NULL, owner_uuid int(11) default NULL, local_id int(11) NOT NULL, target_local_id int(11) default NULL, type int(11) NOT NULL,revision int(11) default 0, action int(11) NOT NULL)");
        // display_options backs the DisplayOptionsSqlDao that is handed to the annotation synchro
        // service below.
        db.execute("CREATE TABLE IF NOT EXISTS display_options (id INTEGER NOT NULL PRIMARY KEY autoincrement,fontSize int NOT NULL,reflow BOOLEAN NOT NULL default 0,autoCrop BOOLEAN NOT NULL default 0,oddCropArea int default 0,evenCropArea int default 0,viewport int default NULL,fitMode int default 0,displayWidth int NULL,displayHeight int NULL,style text NULL, sharingUserIds blob default NULL, view varchar(255) default NULL)");
        SynchroDao.createTable(db);
        AnnotationSynchroService.createTable(db);
        DiscussionDao.createTable(db);
        CommentDao.createTable(db);
        // These note metadata table names are the same as in LibraryDbRule.annotationMetadata, so
        // both setups build the same schema.
        MetadataDao<Annotation> metadata = new MetadataDao<>(SynchroType.METADATA_ANNOTATION, db, "note_metadata", "note", "note_metadata_link");
        metadata.createTables(db);

        SynchroMetadataDao synchro = new SynchroMetadataDao(db);
        notes = new AnnotationWriter();
        notes.metadataDao = metadata;
        notes.setAnnotationSynchroService(new AnnotationSynchroService(db, new DisplayOptionsSqlDao(db), synchro, new SynchroDao(db, synchro)));
        // The comment and discussion DAOs are keyed by SynchroType.ANNOTATION; the book test
        // builds BOOK DAOs over the same tables to show that the type keeps the two apart.
        comments = new CommentDao(db, SynchroType.ANNOTATION);
        collection = new DocumentCollection<>(new DiscussionDao(db, SynchroType.ANNOTATION), comments);
        notes.setDiscussionService(collection);
        notes.initialize(null);

        note = AnnotationFactory.create(ContentType.TEXT);
        note.content = "text";
        // Saving gives the note its local id, which commentOnNote needs; the assertion stops the
        // setup if the id was not set.
        notes.save(note);
        assertNotNull(note.getId());
    }

    @Test
    public void commentsOfANoteShareOneDiscussion() {
        for (String text : new String[]{"first", "second"}) {
            commentOnNote(text, null);
        }

        // Two comments but one discussion row: the second save reuses the discussion that the
        // first save created for the note.
        assertEquals(2, collection.countComments(note));
        assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM discussion WHERE documentId = ?1", note.getId()).intValue());
        assertEquals(2, comments.findByDocumentId(note.getId()).size());
        // Both comments and the one discussion are queued as UPDATE synchro entries waiting to be
        // sent.
        assertEquals(2, collection.getCommentSynchroEntries(10).get(SynchroAction.UPDATE).size());
        assertEquals(1, collection.getDiscussionSynchroEntries(10).get(SynchroAction.UPDATE).size());
        // what the notebook's export asks and shows
        assertTrue(notes.hasComments(Collections.singletonList(note)));
        assertEquals(2, collection.referencesOf(note).size());
        // authorId 42 is the account passed to the Comment constructor in commentOnNote.
        assertEquals(Integer.valueOf(42), collection.referencesOf(note).get(0).authorId);
    }

    @Test
    public void answerKeepsTheCommentItAnswers() {
        Comment first = commentOnNote("first", null);
        Comment answer = commentOnNote("answer", first.id);

        assertEquals(first.id, comments.findById(answer.id).answerToId);
        // countComments gives 1 although two comments were saved, so the answer is left out of
        // that count, and the first comment found by document id is the original one.
        assertEquals(1, collection.countComments(note));
        assertEquals("first", comments.findByDocumentId(note.getId()).get(0).text);
    }

    @Test
    public void bookWithTheNoteIdKeepsItsOwnDiscussion() {
        // a discussion and a comment of the book whose local id is the note's, stored by the book's DAOs
        Discussion onBook = new Discussion();
        // This discussion is saved through a BOOK DAO with the note's own id as documentId, so
        // only documentType tells it apart from a discussion of the note.
        onBook.uuid = 0;
        onBook.documentId = note.getId();
        onBook.documentType = SynchroType.BOOK;
        onBook.created = new Date();
        onBook.updated = onBook.created;
        new DiscussionDao(db, SynchroType.BOOK).save(onBook);
        Comment bookComment = new Comment(new SynchroDocument(note.getId(), SynchroType.BOOK), 42);
        bookComment.text = "on the book";
        // The book's comment is tied to the book's discussion by its id, which save filled in on
        // the line above.
        bookComment.discussionId = onBook.id;
        new CommentDao(db, SynchroType.BOOK).save(bookComment);

        Comment noteComment = commentOnNote("on the note", null);

        // The note's comment gets a discussion of its own instead of the book's, and the book's
        // comment is neither counted nor listed for the note.
        assertNotEquals(onBook.id, noteComment.discussionId);
        assertEquals(1, collection.countComments(note));
        assertEquals("on the note", collection.referencesOf(note).get(0).text);
    }

    /** A comment by account 42 on the note, saved as the notebook saves it. */
    private Comment commentOnNote(String text, Integer answerToId) {
        Comment comment = new Comment(new SynchroDocument(note.getId(), SynchroType.ANNOTATION), 42);
        comment.text = text;
        comment.answerToId = answerToId;
        // saveComment fills comment.id and comment.discussionId on the object passed in; the tests
        // read those fields after this helper returns.
        collection.saveComment(comment);
        return comment;
    }
}
