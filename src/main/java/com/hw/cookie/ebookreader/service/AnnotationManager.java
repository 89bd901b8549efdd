/*
 * Declares the library's annotation operations: saving, deleting, lookup, sync status and per-book
 * queries. It also extends the generic document source and provider contracts for Annotation.
 */
package com.hw.cookie.ebookreader.service;

import com.hw.cookie.document.service.DocumentProvider;
import com.hw.cookie.document.service.DocumentSource;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.DeleteMode;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.Collection;
import java.util.List;

/** The annotations of the library: saved, listed by book and deleted. */
public interface AnnotationManager extends DocumentSource, DocumentProvider<Annotation> {

    Annotation save(Annotation annotation);

    /**
     * Deletes the given annotation in the given mode and returns a boolean result.
     */
    boolean delete(Annotation annotation, DeleteMode deleteMode);

    /**
     * Applies the same delete mode to each annotation in the list.
     */
    void deleteAll(List<Annotation> annotations, DeleteMode deleteMode);

    /** Deletes the annotation with its dependencies. */
    void remove(Annotation annotation);

    /**
     * Looks up one annotation by its id.
     */
    Annotation findById(Integer id);

    /** True when one of the notes has comments. */
    boolean hasComments(Collection<Annotation> annotations);

    /** True when the annotation has no cloud action left to run. */
    boolean isFullySynced(Annotation annotation);

    List<Annotation> getAnnotations();

    /** The annotations of a book, reading positions left out. */
    List<Annotation> getAnnotations(BookInfos book);

    /** The last reading position saved in a book by that reader, or null. */
    Annotation getLastPosition(BookInfos book, ReaderSDK sdk);

    /** The newest annotations, newest first. */
    List<Annotation> getLatestAnnotations(int limit);
}
