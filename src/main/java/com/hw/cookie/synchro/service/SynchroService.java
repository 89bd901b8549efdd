/*
 * Wraps SynchroDao for stored_file rows and ties each row to its document. getDocument and
 * getLocalFile pick the book DAO or the note DAO from the row's file type, and queueFile creates
 * or reuses a note's row and marks it for upload. Most other methods pass straight through to
 * synchroDao. Beyond the DAOs, the only state is notes, which getLocalFile needs for sketch and
 * background files and which stays null until something sets it.
 */
package com.hw.cookie.synchro.service;

import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.dao.BookDao;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.synchro.dao.SynchroDao;
import com.hw.cookie.synchro.dao.SynchroMetadataDao;
import com.hw.cookie.synchro.model.CloudFileStatus;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.config.settings.Settings;
import com.ixrovel.library.covers.CoverProvider;
import com.ixrovel.notes.storage.NoteStorage;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The files of the documents (book files, covers, sketches) and their transfers to and from the
 * cloud, over the stored_file table.
 */
public final class SynchroService {

    public final SynchroDao synchroDao;

    /** The synchro rows, where deleted stored files wait to be reported. */
    public final SynchroMetadataDao entryDao;

    private final BookDao bookDao;

    /**
     * Serves every file whose type's document type is not BOOK.
     */
    private final AnnotationSynchroService annotationDao;

    /** Where the notes' files are (set by the note files manager). */
    public NoteStorage notes;

    /**
     * The covers and the settings are not read here: the cover cache and the note files manager
     * keep the places of their own files.
     */
    public SynchroService(SynchroDao synchroDao, BookDao bookDao, AnnotationSynchroService annotationDao,
                          SynchroMetadataDao entryDao, CoverProvider covers, Settings settings) {
        this.synchroDao = synchroDao;
        this.bookDao = bookDao;
        this.annotationDao = annotationDao;
        this.entryDao = entryDao;
    }

    public void save(SynchroInfo info) {
        synchroDao.update(info);
    }

    public void delete(SynchroInfo info) {
        synchroDao.deleteStoredFile(info);
    }

    public SynchroInfo findById(int id) {
        return synchroDao.findById(id);
    }

    /** The stored file of the given type and document uuid, with the given identifier (any if null). */
    public SynchroInfo find(CloudFileType type, int documentUuid, String identifier) {
        return synchroDao.find(type, documentUuid, identifier);
    }

    /** The stored files waiting for that action (e.g. DOWNLOAD). */
    public List<SynchroInfo> findByAction(SynchroAction action) {
        return synchroDao.findByAction(action);
    }

    /**
     * documentId is the local id, not the cloud uuid; types narrows the file types.
     */
    public List<SynchroInfo> findByDocument(Integer documentId, List<CloudFileType> types) {
        return synchroDao.findByDocumentAndTypes(documentId, types);
    }

    /**
     * The document a stored file belongs to: a book, or a note for the sketch files. A file the
     * cloud names (no local document id yet) is found by its document's cloud uuid.
     */
    public Document2 getDocument(SynchroInfo info) {
        // The uuid lookup runs only when the local id is missing. The id found, or null when no
        // document has that uuid, is written back into info, so a second call goes straight to
        // findById.
        if (info.documentId == null && info.documentUuid != null) {
            Document2 document = info.fileType.documentType == com.hw.cookie.document.model.DocumentType.BOOK
                    ? bookDao.findByUuid(info.documentUuid) : annotationDao.findByUuid(info.documentUuid);
            info.documentId = document == null ? null : document.getId();
        }
        // BOOK documents come from bookDao and all others from annotationDao; for a book row with
        // documentUuid 12 and documentId null, bookDao.findByUuid(12) supplies the id used here.
        return info.fileType.documentType == com.hw.cookie.document.model.DocumentType.BOOK
                ? bookDao.findById(info.documentId) : annotationDao.findById(info.documentId);
    }

    /**
     * Where a stored file lives on the device: the book's file, a note's sketch or background (in
     * the note files of {@link #notes}); null for the other files, which the cover cache places
     * itself.
     */
    public File getLocalFile(SynchroInfo info) {
        // While notes is still null, sketch and background rows skip this branch and reach the
        // BOOK test below, which returns null for them.
        if ((info.fileType == CloudFileType.NOTE_SKETCH || info.fileType == CloudFileType.NOTE_BACKGROUND) && notes != null) {
            Annotation note = annotationDao.findById(info.documentId);
            // Gives null when the note is not found; otherwise the sketch type picks the
            // attachment and the background type picks the background.
            return note == null ? null : info.fileType == CloudFileType.NOTE_SKETCH ? notes.getAttachment(note) : notes.getBackground(note);
        }
        if (info.fileType != CloudFileType.BOOK) {
            return null;
        }
        BookInfos book = bookDao.findById(info.documentId);
        return book == null ? null : book.getFile();
    }

    /** Queues the upload of a file of a note (its sketch, background or thumbnail). */
    public void queueFile(Annotation annotation, CloudFileType type, File file) {
        // A note not yet saved has no id to key its row on, so the call does nothing.
        if (annotation == null || annotation.getId() == null) {
            return;
        }
        List<SynchroInfo> existing = synchroDao.findByDocumentAndTypes(annotation.getId(), Collections.singletonList(type));
        // Reuses the first row of that type for the note, so repeated calls rewrite that row; a
        // new SynchroInfo with no id is built only when none exists.
        SynchroInfo info = existing.isEmpty() ? new SynchroInfo() : existing.get(0);
        // The row's own uuid, checksum and mimetype keep their old values; only the fields set
        // below change.
        info.documentId = annotation.getId();
        info.documentUuid = annotation.getUuid();
        info.fileType = type;
        info.action = SynchroAction.UPLOAD;
        info.state = SynchroState.SYNC;
        info.status = CloudFileStatus.UPLOADING;
        // File.length() gives 0 for a missing file, so the size is then recorded as 0.
        info.fileSize = file.length();
        synchroDao.update(info);
    }
}
