/*
 * Stores annotations in the note table on top of the base document repository. saveDocument
 * inserts a new row and puts the generated id on the annotation. insertDocument rewrites the
 * existing row that matches the annotation's id. deleteDocument also removes the linked display
 * options. Every read goes through one SELECT and a loader whose createDocument turns each row
 * into a Highlight, a Bookmark or a plain Annotation, depending on its kind column. Both write
 * statements take their parameters from values(), so the column lists, the placeholders and the
 * list entries must always change together.
 */
package com.hw.cookie.ebookreader.dao;

import com.hw.cookie.document.cache.DocumentCache;
import com.hw.cookie.document.cache.DocumentLoader;
import com.hw.cookie.document.cache.DocumentRepository;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.service.DocumentFilter;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.Bookmark;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.GeneratedKey;
import com.hw.cookie.jdbc.GeneratedKeyHolder;
import com.hw.cookie.jdbc.SchemaHelper;
import com.hw.cookie.notebook.model.BackgroundType;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroInfoReader;
import com.hw.cookie.synchro.model.SynchroType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dao for {@link Annotation}s: the note table. A reading position's display options are kept in
 * display_options and linked by fk_display_options.
 */
public final class AnnotationSynchroService extends DocumentRepository<Annotation, DocumentCache<Annotation>> {

    /**
     * The table starts with the base repository's shared column SQL. Because of IF NOT EXISTS,
     * running this against an existing table leaves that table as it is. fk_reply_to points back
     * at note itself.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS note (" + CREATE_TABLE_SQL
            + "kind int NOT NULL default 0, content_type int NOT NULL default 0, ade_uuid varchar(255) default NULL,"
            + " start_pos varchar(64) default NULL, end_pos varchar(64) default NULL, text_snippet text default NULL,"
            + " color int default NULL, page_num float default 0, content text default NULL,"
            + " background_type int NOT NULL default 0, highlight_boxes blob default NULL, owner int default NULL,"
            + " highlight_style int default 0,"
            + " fk_document_id int default NULL, fk_dictionary_id int default NULL, fk_display_options int default NULL,"
            + " fk_reply_to int default NULL,"
            + " FOREIGN KEY (fk_document_id) REFERENCES document (id), FOREIGN KEY (fk_dictionary_id) REFERENCES dictionary (id),"
            + " FOREIGN KEY (fk_display_options) REFERENCES display_options (id), FOREIGN KEY (fk_reply_to) REFERENCES note (id))";

    /**
     * Every column is aliased to its bare name so the loader can read it by that name, as in
     * cursor.getInt("kind"). Callers add their WHERE clauses against the alias n.
     */
    private static final String SELECT = "SELECT n.id as id, n.title as title, n.created as created, n.last_access as last_access,"
            + " n.last_edit as last_edit, n.uuid as uuid, n.revision as revision, n.reader_sdk as reader_sdk, n.state as state,"
            + " n.kind as kind, n.content_type as content_type, n.start_pos as start_pos, n.end_pos as end_pos,"
            + " n.text_snippet as text_snippet, n.color as color, n.page_num as page_num, n.content as content,"
            + " n.background_type as background_type, n.owner as owner, n.highlight_style as highlight_style,"
            + " n.fk_document_id as fk_document_id, n.fk_dictionary_id as fk_dictionary_id,"
            + " n.fk_display_options as fk_display_options FROM note n";

    /**
     * Holds the display_options rows that notes link to. It is used on every write, delete and
     * load.
     */
    private final DisplayOptionsDao displayOptionsDao;

    public AnnotationSynchroService(DatabaseHelper database, DisplayOptionsDao displayOptionsDao,
                                    SynchroMetadataDao synchroMetadataDao, SynchroDao synchroDao) {
        super(database, SynchroType.ANNOTATION, synchroMetadataDao, synchroDao);
        this.displayOptionsDao = displayOptionsDao;
    }

    public static void createTable(SchemaHelper schemaHelper) {
        schemaHelper.execute(CREATE_TABLE);
    }

    @Override
    public boolean saveDocument(Annotation a, boolean delete) {
        // The display options are inserted first so their new id is already set when values()
        // reads displaySettings.id for fk_display_options.
        if (a.displaySettings != null) {
            displayOptionsDao.insert(a.displaySettings);
        }
        // The database fills this holder with the row id it generates.
        GeneratedKey key = new GeneratedKeyHolder();
        // The 22 placeholders match, in order, the 22 entries that values(a, false) builds.
        boolean inserted = database.insert("note", "INSERT INTO note (title, created, last_access, last_edit, uuid, revision,"
                        + " reader_sdk, state, kind, content_type, start_pos, end_pos, text_snippet, color, page_num, content,"
                        + " background_type, owner, highlight_style, fk_document_id, fk_dictionary_id, fk_display_options)"
                        + " VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22)",
                key, values(a, false)) == 1;
        // If no key came back, false is returned whatever the row count said, and the annotation
        // keeps its previous id.
        if (key.getKey() == null) {
            return false;
        }
        // The new id is stored on the annotation so that a later insertDocument call can find the
        // row by it.
        a.setId(key.getKey().intValue());
        return inserted;
    }

    @Override
    public boolean insertDocument(Annotation a, boolean deleted) {
        if (a.displaySettings != null) {
            // Options without an id have never been stored, so they are inserted and the new id
            // goes into fk_display_options. Options that already have an id are updated in place.
            if (a.displaySettings.id == null) {
                displayOptionsDao.insert(a.displaySettings);
            } else {
                displayOptionsDao.update(a.displaySettings);
            }
        }
        // ?23 is the annotation's id, which values(a, true) adds as the last entry.
        return database.update("note", "UPDATE note SET title = ?1, created = ?2, last_access = ?3, last_edit = ?4, uuid = ?5,"
                        + " revision = ?6, reader_sdk = ?7, state = ?8, kind = ?9, content_type = ?10, start_pos = ?11,"
                        + " end_pos = ?12, text_snippet = ?13, color = ?14, page_num = ?15, content = ?16, background_type = ?17,"
                        + " owner = ?18, highlight_style = ?19, fk_document_id = ?20, fk_dictionary_id = ?21,"
                        + " fk_display_options = ?22 WHERE id = ?23",
                values(a, true)) == 1;
    }

    /** A reading position's display options go with it. */
    @Override
    public boolean deleteDocument(Annotation a) {
        // Only options that were already stored, and so have an id, are deleted. This happens
        // before the base class removes the note row itself.
        if (a.displaySettings != null && a.displaySettings.id != null) {
            displayOptionsDao.delete(a.displaySettings.id);
        }
        return super.deleteDocument(a);
    }

    /** The column values in the order of the statements above, the id last for an update. */
    private static Object[] values(Annotation a, boolean withId) {
        // Example: a bookmark with no synchroInfo, no reader SDK and no display settings is
        // written with revision 0, reader_sdk 0 and a null fk_display_options.
        List<Object> values = new ArrayList<>();
        values.add(a.getTitle());
        values.add(a.getCreationDate());
        values.add(a.getLastAccessDate());
        values.add(a.getLastEdit());
        values.add(a.getUuid());
        values.add(a.synchroInfo == null ? 0 : a.synchroInfo.revision);
        values.add(a.getReaderSdk() == null ? 0 : a.getReaderSdk().id);
        values.add(a.getSynchroState().id);
        values.add(a.type);
        values.add(a.contentType.id);
        // location maps to start_pos, endLocation to end_pos, text to text_snippet, bookId to
        // fk_document_id, and ownerId to owner.
        values.add(a.location);
        values.add(a.endLocation);
        values.add(a.text);
        values.add(a.color);
        values.add(a.pageNumber);
        values.add(a.content);
        // contentType, backgroundType and highlightStyle are dereferenced without a check. Each
        // must be set before a write, or this throws a NullPointerException.
        values.add(a.backgroundType.id);
        values.add(a.ownerId);
        values.add(a.highlightStyle.id);
        values.add(a.bookId);
        values.add(a.dictionaryId);
        values.add(a.displaySettings == null ? null : a.displaySettings.id);
        if (withId) {
            values.add(a.getId());
        }
        return values.toArray();
    }

    @Override
    public Annotation loadById(Integer id) {
        // Finds the note by its own row id.
        return database.queryForObject(SELECT + " WHERE n.id = ?1", createDefaultLoader(), id);
    }

    @Override
    public Annotation fetchById(Integer uuid) {
        // Matches on the uuid column, not on id.
        return database.queryForObject(SELECT + " WHERE n.uuid = ?1", createDefaultLoader(), uuid);
    }

    @Override
    public List<Annotation> queryWith(DocumentFilter<Annotation> filter) {
        // Selects every note and hands the filter to createLoader.
        return database.query(SELECT, createLoader(filter), new ArrayList<Annotation>());
    }

    @Override
    public List<Annotation> queryModifiedSince(Date since) {
        // Uses a strict comparison, so a note last edited exactly at since is left out.
        return database.query(SELECT + " WHERE n.last_edit > ?1", createDefaultLoader(), since);
    }

    @Override
    public DocumentType getDocumentType() {
        return DocumentType.ANNOTATION;
    }

    @Override
    public String getTableName() {
        return "note";
    }

    @Override
    public CloudFileType[] getCloudFileTypes() {
        // Notes own two kinds of cloud files, sketch and background, which the base repository
        // uses for synchronisation.
        return new CloudFileType[]{CloudFileType.NOTE_SKETCH, CloudFileType.NOTE_BACKGROUND};
    }

    @Override
    public DocumentCache<Annotation> createCache() {
        return new DocumentCache<>();
    }

    @Override
    public DocumentLoader<Annotation> newLoader(DocumentFilter<Annotation> filter) {
        // The loader shares the repository's cache and its create and load listeners. onLoaded
        // accepts every annotation it builds.
        return new DocumentLoader<Annotation>(cache, filter, createListener, getLoadListener()) {

            @Override
            public boolean onLoaded(Annotation annotation) {
                return true;
            }

            @Override
            public Annotation createDocument(DbCursor cursor) throws Exception {
                // The kind decides the class: HIGHLIGHT builds a Highlight, BOOKMARK builds a
                // Bookmark, and any other kind builds a plain Annotation. In every case, type
                // keeps the kind's id.
                AnnotationKind kind = AnnotationKind.fromId(cursor.getInt("kind"));
                Annotation a = kind == AnnotationKind.HIGHLIGHT ? new Highlight()
                        : kind == AnnotationKind.BOOKMARK ? new Bookmark() : new Annotation();
                a.type = kind.id;
                a.synchroInfo = SynchroInfoReader.read(cursor);
                a.contentType = contentTypeOf(cursor.getInt("content_type"));
                a.location = cursor.getString("start_pos");
                a.endLocation = cursor.getString("end_pos");
                a.text = cursor.getString("text_snippet");
                // Nullable integer columns are checked with isNull first, so a NULL colour, owner,
                // book or dictionary stays null instead of becoming a number.
                a.color = cursor.isNull("color") ? null : cursor.getInt("color");
                a.pageNumber = cursor.getFloat("page_num");
                a.content = cursor.getString("content");
                // Only the IMAGE id maps to IMAGE. Any other stored value, including one not
                // listed, reads as NONE.
                a.backgroundType = cursor.getInt("background_type") == BackgroundType.IMAGE.id ? BackgroundType.IMAGE : BackgroundType.NONE;
                a.ownerId = cursor.isNull("owner") ? null : cursor.getInt("owner");
                a.highlightStyle = HighlightStyle.fromId(cursor.getInt("highlight_style"));
                a.bookId = cursor.isNull("fk_document_id") ? null : cursor.getInt("fk_document_id");
                a.dictionaryId = cursor.isNull("fk_dictionary_id") ? null : cursor.getInt("fk_dictionary_id");
                if (!cursor.isNull("fk_display_options")) {
                    // This is one extra lookup for each note that has options. If findById returns
                    // null, displaySettings stays null.
                    a.displaySettings = displayOptionsDao.findById(cursor.getInt("fk_display_options"));
                }
                return a;
            }
        };
    }

    /**
     * Scans the ContentType values by id. An id with no match falls back to EMPTY instead of
     * failing the row.
     */
    private static ContentType contentTypeOf(int id) {
        for (ContentType type : ContentType.values()) {
            if (type.id == id) {
                return type;
            }
        }
        return ContentType.EMPTY;
    }
}
