/*
 * Implements the book service on the generic document service, bound to BookDao through
 * setBookDao, which must run first. Lookups by id, path and URL go to the DAO, while DRM and
 * store-reference lookups scan getAllDocuments(). Deleting a book calls back into onDelete, which
 * removes the book's annotations through AnnotationWriter.deleteAllOf when that service is set. It
 * also queues cloud removal when expungeSync is true.
 */
package com.hw.cookie.ebookreader.service;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.dao.BookDao;
import com.hw.cookie.ebookreader.dao.DisplayOptionsSqlDao;
import com.hw.cookie.ebookreader.library.BookRegistry;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.document.service.AbstractDocumentService;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroState;

import java.util.ArrayList;
import java.util.List;

/**
 * The book service: books stored through {@link BookDao}, their metadata through the metadata
 * DAO; deleting a book deletes its annotations.
 */
public final class BookCollection extends AbstractDocumentService<BookInfos>
        implements BookCollectionProvider, BookInfosService, BookRegistry {

    /**
     * Null until setBookDao runs. Every DAO-backed method needs it.
     */
    private BookDao bookDao;
    /** The display options DAO, set by the library data manager. */
    public DisplayOptionsSqlDao displayOptionsDao;
    /** The annotation service, whose annotations of a deleted book go with it. */
    public AnnotationWriter annotationCollection;

    public final void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
        // Gives the same DAO to the base class, so saves and getAllDocuments use this store.
        bindStore(bookDao);
    }

    @Override
    public BookInfos save(BookInfos book) {
        return (BookInfos) saveDocument(book);
    }

    @Override
    public void update(BookInfos book) {
        // Writes the row directly, without the base class save path.
        bookDao.save(book);
    }

    @Override
    public boolean delete(BookInfos book, DeleteMode deleteMode) {
        // The cast picks the base class overload; without it this method would call itself.
        return delete((Document2) book, deleteMode);
    }

    @Override
    public BookInfos findById(Integer id) {
        // A null id gives null without a DAO call.
        return id == null ? null : bookDao.findById(id);
    }

    @Override
    public BookInfos findByPath(String path) {
        // The path is passed to the DAO as is.
        return bookDao.findByPath(path);
    }

    @Override
    public BookInfos findByUrl(String url) {
        // The URL is matched against the book's download URL.
        return bookDao.findByDownloadUrl(url);
    }

    @Override
    public BookInfos getBookInfos(Annotation annotation) {
        // A null annotation, or one with a null bookId, gives null.
        return annotation == null ? null : findById(annotation.bookId);
    }

    @Override
    public List<BookInfos> getAllBookInfos() {
        // A copy, so callers cannot change the cached collection.
        return new ArrayList<>(getAllDocuments());
    }

    @Override
    public BookInfos lookup(String ccid, String vendor, String account) {
        for (BookInfos book : getAllDocuments()) {
            // Only URMS books are checked. The ccid is compared with ContextHelper.matchesCcid,
            // and vendor and account with ContextHelper.areEqual. The first match in iteration
            // order is returned.
            if (book.getDrm() == DRM.URMS && ContextHelper.matchesCcid(book.adeptId, ccid)
                    && ContextHelper.areEqual(book.drmVendor, vendor) && ContextHelper.areEqual(book.drmAccount, account)) {
                return book;
            }
        }
        return null;
    }

    @Override
    public BookInfos resolve(String refInStore) {
        // A null reference gives null before any scan, so books with a null refInStore never
        // match.
        if (refInStore == null) {
            return null;
        }
        for (BookInfos book : getAllDocuments()) {
            if (refInStore.equals(book.refInStore)) {
                return book;
            }
        }
        return null;
    }

    @Override
    public boolean isFullySynced(BookInfos book) {
        // An unsaved book (null id) is never fully synced.
        return book.getId() != null && !bookDao.hasActionsFor(book.getId());
    }

    @Override
    public void refreshCover(BookInfos book) {
        bookDao.scheduleCoverSynchro(book);
    }

    /** Forgets every book: the cache, the cloud state and the rows. */
    public void clear() {
        // Clears through the DAO only. If annotations are to go too, AnnotationWriter.clear must
        // also be called.
        bookDao.clearAll();
    }

    @Override
    public void onLoaded(BookInfos book) {
        // Nothing to do when a book is read from the database.
    }

    /** The book's annotations go with it, and its files are queued for removal from the cloud. */
    @Override
    public void onDelete(BookInfos book, DeleteMode deleteMode, boolean expungeSync) {
        // While annotationCollection is unset, the book's annotations are left in place.
        if (annotationCollection != null) {
            annotationCollection.deleteAllOf(book, deleteMode);
        }
        // Cloud removal is queued only when expungeSync is true; a local-only delete leaves the
        // cloud copy alone.
        if (expungeSync) {
            bookDao.scheduleRemoval(book);
        }
    }

    @Override
    public void onAction(BookInfos book, SynchroAction action, boolean expungeSync) {
        if (expungeSync) {
            // The action itself is not looked at: any action with expungeSync true queues a
            // synchro of the book.
            bookDao.scheduleSynchro(book);
        }
    }

    @Override
    public boolean isSyncedRemotely(Document2 document) {
        // Only the SYNC state counts as synced remotely.
        return document.getSynchroState() == SynchroState.SYNC;
    }
}
