/*
 * Adds, on top of the generic document store, queries for books by path, revision, hash, Adobe id,
 * store reference, download url and DRM identity. It also has calls that queue cloud transfers for
 * a book. The list queries take an int limit alongside their criteria.
 */
package com.hw.cookie.ebookreader.dao;

import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.BookStore;

import java.io.File;
import java.util.List;

/** The book store: the books of the document table, found by what identifies them. */
public interface DocumentInfo extends DocumentStore<BookInfos> {

    /** Queues the upload of the book's cover, file and local storage data. */
    void scheduleSynchro(BookInfos book);

    /** Queues the download of a synchronised book's files. */
    void scheduleRemoval(BookInfos book);

    void scheduleCoverSynchro(BookInfos book);

    /** The cached book at that absolute path, or null. */
    BookInfos findByPath(String fullPath);

    /**
     * The path must match together with the given revision id.
     */
    BookInfos findCachedWithRevision(String fullPath, int revisionId);

    /**
     * The book must match both the MD5 hash and the uuid.
     */
    BookInfos findByMd5AndUuid(String hash, int uuid);

    BookInfos findByAdeIdAndUuid(String adeId, int uuid);

    BookInfos findByStoreAndRef(BookStore store, String refInStore);

    BookInfos findByRefInStore(String refInStore);

    BookInfos findByDownloadUrl(String downloadUrl);

    BookInfos findByPathOrFilename(String path);

    List<BookInfos> findRecentlyAccessed(int limit);

    List<BookInfos> findNotRead(int limit);

    /**
     * The account is passed as a hash, not as a name.
     */
    BookInfos findByAdeIdVendorAccount(String adeId, String vendorId, String accountHash);

    /** The book whose file has the same size, a close name and the same MD5, or null. */
    BookInfos findByFileMatch(File file);
}
