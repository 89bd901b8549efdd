/*
 * Brings together the book operations the reader needs: writes, lookups by id, path, url, store
 * reference or URMS identity, metadata listing and counting, and cloud sync state. The single-book
 * lookups answer null when nothing matches, so callers must check the result before using it.
 */
package com.hw.cookie.ebookreader.dao;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.DeleteMode;

import java.util.List;

/** The library's books as the app sees them: saved, found and deleted with their metadata. */
public interface BookInfosLookup {

    /** Saves a new or changed book with its metadata. */
    BookInfos save(BookInfos book);

    /** Writes a changed book's row. */
    void update(BookInfos book);

    /**
     * deleteMode chooses how far the removal goes, and the boolean reports the outcome.
     */
    boolean delete(BookInfos book, DeleteMode deleteMode);

    /** The book with that id, or null. */
    BookInfos findById(Integer id);

    /** The book at that absolute path, or null. */
    BookInfos findByPath(String path);

    /** The book downloaded from that url, or null. */
    BookInfos findByUrl(String url);

    /** The book an annotation belongs to, or null. */
    BookInfos getBookInfos(Annotation annotation);

    List<BookInfos> getAllBookInfos();

    /** Every metadata of a type (all authors, all tags...). */
    List<Metadata2> getMetadataByType(TypeMetadata type);

    /** The number of books linked to a metadata. */
    int countDocuments(Metadata2 metadata);

    /** The URMS book with that content id, bound to that DRM vendor and account, or null. */
    BookInfos lookup(String ccid, String vendor, String account);

    /** The book with that reference in its store, or null. */
    BookInfos resolve(String refInStore);

    /** True when the book has no cloud action left to run. */
    boolean isFullySynced(BookInfos book);

    /** Tells the book's cover file changed: it is sent to the cloud again. */
    void refreshCover(BookInfos book);
}
