/*
 * Base class for reader panels that list annotations. It keeps the context, book, annotation
 * manager, list view and adapter for subclasses, and turns NoteFilter's item clicks into calls to
 * onOpen.
 */
package com.ixrovel.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.ixrovel.notes.NoteFilter;

/**
 * Handles the actions on the annotations listed in a panel of the reader: a tapped annotation is
 * opened; what opening and removing do is the panel's.
 */
public abstract class AnnotationActionHandler implements NoteFilter {

    protected final Context context;
    protected final BookInfos bookInfos;
    protected final AnnotationManager annotationManager;
    protected final RecyclerView listView;
    protected final RecyclerView.Adapter<?> adapter;

    protected AnnotationActionHandler(Context context, BookInfos bookInfos, AnnotationManager annotationManager,
                                      RecyclerView listView, RecyclerView.Adapter<?> adapter) {
        this.context = context;
        this.bookInfos = bookInfos;
        this.annotationManager = annotationManager;
        this.listView = listView;
        this.adapter = adapter;
    }

    /**
     * Declared final, so a subclass can change what a tap does only through onOpen.
     */
    @Override
    public final void onItemClicked(Annotation annotation) {
        onOpen(annotation);
    }

    public abstract void onOpen(Annotation annotation);

    public abstract void onRemove(Annotation annotation);
}
