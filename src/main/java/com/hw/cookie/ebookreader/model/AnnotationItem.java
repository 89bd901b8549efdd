/*
 * Bundles a sketch note's annotation with its stroke pages and background so they can be drawn
 * together; the note id is read through the annotation.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.jpaper.platform.drawing.PImage;
import com.hw.jpaper.store.page.Page;

import java.util.List;

/** A sketch note as drawn: its annotation, its pages of strokes and its background image. */
public final class AnnotationItem {

    public final Annotation annotation;
    private final List<Page> pages;
    /** The background image, or null. */
    public final PImage background;

    public AnnotationItem(Annotation annotation, List<Page> pages, PImage background) {
        this.annotation = annotation;
        this.pages = pages;
        this.background = background;
    }

    public int getNoteId() {
        // The annotation must not be null, or this throws.
        return annotation.getId();
    }

    /** The pages, null when they could not be read. */
    public List<Page> getPages() {
        return pages;
    }
}
