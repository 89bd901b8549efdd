/*
 * Holds a book's identity as exchanged with the cloud. from copies it out of a local BookInfos.
 * toLocal either updates the identifying fields of an existing book or creates a new book record
 * that points to a file not yet present here.
 */
package com.ixrovel.sync.model;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroState;

import java.io.File;
import java.util.Date;

/**
 * A book as the cloud keeps it: what identifies it (title, ISBN, file name, md5) without its file.
 */
public final class SyncBook extends SyncDocument<BookInfos> {
    public String title;
    public String isbn;
    public String filename;
    public String md5;
    public String fileIdentifier;
    public long size;
    /** The folder a book received from the cloud is placed in (the sync folder). */
    public String folder;

    public static SyncBook from(BookInfos book) {
        SyncBook sync = new SyncBook();
        // Books without a cloud uuid are sent with 0.
        sync.uuid = book.uuid == null ? 0 : book.uuid;
        sync.revision = book.synchroInfo.revision;
        sync.localId = book.id;
        sync.title = book.getTitle();
        sync.isbn = book.isbn;
        sync.filename = book.filename;
        sync.md5 = book.md5;
        sync.fileIdentifier = book.fileIdentifier;
        sync.size = book.size;
        return sync;
    }

    /**
     * A book new here is REMOTE (its file is on the cloud only), in the sync folder.
     */
    @Override
    public BookInfos toLocal(BookInfos existing) {
        BookInfos book = existing;
        if (book == null) {
            book = new BookInfos();
            // The path joins the sync folder and the file name. A missing folder gives a relative
            // path, and a missing name falls back to "book" plus the uuid. Example: folder null,
            // filename null and uuid 42 give "book42".
            book.setFilePath(new File(folder == null ? "" : folder, filename == null ? "book" + uuid : filename).getPath());
            book.size = size;
            Date now = new Date();
            book.setCreated(now);
            book.setLastAccess(now);
            book.setLastEdit(now);
            // New books start as REMOTE. The size, dates and path are set only on creation, so an
            // existing book keeps its own.
            book.setSynchroState(SynchroState.REMOTE);
        }
        // The identity fields are overwritten on both paths; the file name of an existing book is
        // never changed.
        book.uuid = uuid;
        book.synchroInfo.revision = revision;
        book.setTitle(title);
        book.isbn = isbn;
        book.md5 = md5;
        book.fileIdentifier = fileIdentifier;
        return book;
    }
}
