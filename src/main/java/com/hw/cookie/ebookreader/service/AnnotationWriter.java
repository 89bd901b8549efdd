/*
 * Implements the annotation service on the generic document service. The store is bound through
 * setAnnotationSynchroService, which must be called before anything touches the DAO. Queries scan
 * getAllDocuments() in memory, and reading positions (type POSITION) are kept out of every list
 * except getLastPosition. Deletes go through the base class, which calls back into onDelete.
 * BookCollection calls deleteAllOf when a book is deleted.
 */
package com.hw.cookie.ebookreader.service;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.service.AbstractDocumentService;
import com.hw.cookie.document.service.DocumentRepository;
import com.hw.cookie.ebookreader.dao.AnnotationSynchroService;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.store.AnnotationStore;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The annotation service: annotations stored through {@link AnnotationSynchroService}, their
 * tags through the metadata DAO.
 */
public final class AnnotationWriter extends AbstractDocumentService<Annotation> implements AnnotationManager, AnnotationStore {

    /**
     * Null until the setter runs. findById, update, isFullySynced and clear dereference it.
     */
    private AnnotationSynchroService annotationDao;
    /** The book service, set once both services exist. */
    public BookCollection bookCollection;

    public final void setAnnotationSynchroService(AnnotationSynchroService annotationDao) {
        this.annotationDao = annotationDao;
        // Hands the DAO to the base class as well, so saveDocument and getAllDocuments work on the
        // same store.
        bindStore(annotationDao);
    }

    @Override
    public Annotation save(Annotation annotation) {
        // Saving goes through the base class; the result is cast back to Annotation.
        return (Annotation) saveDocument(annotation);
    }

    /** Writes a changed annotation's row. */
    public void update(Annotation annotation) {
        // Writes straight to the DAO and skips the base class's saveDocument path.
        annotationDao.save(annotation);
    }

    @Override
    public boolean delete(Annotation annotation, DeleteMode deleteMode) {
        // The cast picks the base class's delete(Document2, DeleteMode). Without it, the call
        // would resolve to this method and recurse forever.
        return delete((Document2) annotation, deleteMode);
    }

    @Override
    public void deleteAll(List<Annotation> annotations, DeleteMode deleteMode) {
        for (Annotation annotation : annotations) {
            // Each delete is separate: an earlier one that fails does not stop the rest, and
            // results are not collected.
            delete(annotation, deleteMode);
        }
    }

    /** Deletes every annotation of a book, its reading positions too. */
    void deleteAllOf(BookInfos book, DeleteMode deleteMode) {
        // Iterates a copy, so deletes made in the loop do not alter the collection being walked.
        for (Annotation annotation : new ArrayList<>(getAllDocuments())) {
            // A book with a null id matches nothing, so nothing is deleted for it.
            if (book.getId() != null && book.getId().equals(annotation.bookId)) {
                delete(annotation, deleteMode);
            }
        }
    }

    @Override
    public void remove(Annotation annotation) {
        // Always uses WITH_DEPS.
        delete(annotation, DeleteMode.WITH_DEPS);
    }

    @Override
    public Annotation findById(Integer id) {
        // A null id gives null without asking the DAO.
        return id == null ? null : annotationDao.findById(id);
    }

    @Override
    public List<Annotation> getAnnotations() {
        // A new list, so callers can change it without touching the service's own collection.
        return new ArrayList<>(getAllDocuments());
    }

    @Override
    public List<Annotation> getAnnotations(BookInfos book) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation annotation : getAllDocuments()) {
            // A book with a null id gives an empty list.
            if (book.getId() != null && book.getId().equals(annotation.bookId)
                    && annotation.type != AnnotationKind.POSITION.id) {
                result.add(annotation);
            }
        }
        return result;
    }

    @Override
    public Annotation getLastPosition(BookInfos book, ReaderSDK sdk) {
        Annotation last = null;
        for (Annotation annotation : getAllDocuments()) {
            // The result must be a POSITION annotation of this book, from the same reader SDK,
            // with the latest last edit. Because isAfter is strict, the first one found wins a
            // tie.
            if (annotation.type == AnnotationKind.POSITION.id && book.getId() != null
                    && book.getId().equals(annotation.bookId) && annotation.getReaderSdk() == sdk
                    && (last == null || isAfter(annotation, last))) {
                last = annotation;
            }
        }
        return last;
    }

    @Override
    public List<Annotation> getLatestAnnotations(int limit) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation annotation : getAllDocuments()) {
            if (annotation.type != AnnotationKind.POSITION.id) {
                result.add(annotation);
            }
        }
        // Sorting by edit time, newest first: with five annotations and a limit of 3, the three
        // newest are returned. A limit of 0 gives an empty list. limit must not be negative,
        // because subList rejects a negative end.
        Collections.sort(result, new NewestFirst());
        // The sublist is copied, so the result does not stay a view on the full list.
        return result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /** Comments live in the discussions of the notes (the discussion service, a DocumentRepository). */
    @Override
    public boolean hasComments(Collection<Annotation> annotations) {
        // The discussion service is assumed to be a DocumentRepository of Annotation; anything
        // else fails this cast.
        DocumentRepository<Annotation> discussions = (DocumentRepository<Annotation>) getDiscussionService();
        for (Annotation annotation : annotations) {
            // Unsaved annotations (null id) are skipped and count as having no comments.
            if (annotation.getId() != null && discussions.countComments(annotation) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFullySynced(Annotation annotation) {
        // An unsaved annotation is never fully synced.
        return annotation.getId() != null && !annotationDao.hasActionsFor(annotation.getId());
    }

    /** Forgets every annotation: the cache, the cloud state and the rows. */
    public void clear() {
        // Delegates everything to the DAO; the base class is not told.
        annotationDao.clearAll();
    }

    @Override
    public void onLoaded(Annotation annotation) {
        // Nothing to do when an annotation is read from the database.
    }

    @Override
    public void onDelete(Annotation annotation, DeleteMode deleteMode, boolean expungeSync) {
        // The row and its synchro record are handled by the store; views still holding it see it deleted.
        annotation.markDeleted();
    }

    @Override
    public void onAction(Annotation annotation, SynchroAction action, boolean expungeSync) {
        // Annotations have no files of their own to queue here.
    }

    @Override
    public boolean isSyncedRemotely(Document2 document) {
        // Only the SYNC state counts; every other state is not synced remotely.
        return document.getSynchroState() == SynchroState.SYNC;
    }

    private static boolean isAfter(Annotation a, Annotation b) {
        // Equal edit times are not "after", which keeps the earlier candidate in getLastPosition.
        return NewestFirst.time(a) > NewestFirst.time(b);
    }

    /** Orders annotations by last edit, newest first. */
    private static final class NewestFirst implements Comparator<Annotation> {

        static long time(Annotation annotation) {
            // A missing last edit counts as time 0, so undated annotations sort after every dated
            // one.
            return annotation.getLastEdit() == null ? 0 : annotation.getLastEdit().getTime();
        }

        @Override
        public int compare(Annotation a, Annotation b) {
            // Arguments are swapped to sort newest first: times 5 and 9 put the time-9 annotation
            // first.
            return Long.compare(time(b), time(a));
        }
    }
}
