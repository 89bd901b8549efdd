/*
 * Gathers the state of one reader page, which callers fill in and read directly through its public
 * fields. It keeps the page's annotations and answers bookmark and match questions over them. It
 * also holds highlight boxes per highlight, which the replaceable highlightLayout reads by
 * default. Warnings are kept as two parallel lists.
 */
package com.ixrovel.bookmarks;

import android.graphics.Bitmap;

import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.model.HighlightLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A page of the open book as the reader shows it: its index and place in the book, its rendered
 * bitmap, the annotations on it and the warnings the renderer gave for it.
 */
public class Bookmark2 {

    /** The page's index in the reader. */
    public final int index;
    /** The page number shown to the user. */
    public int pageNumber;
    /** Where the page starts, in the reader engine's form. */
    public String position;
    /** How far into the book the page is, in percent. */
    public float progress;
    /** The rendered page, null until rendered. */
    public Bitmap bitmap;
    /** The tile the bitmap was rendered with. */
    public PageTile pageTile;
    /** The renderer's warnings for the page, and their texts at the same indexes. */
    public final List<RmsdkErrorType> errors = new ArrayList<>();
    /**
     * Kept index for index with errors: whoever adds to one must add to the other.
     */
    public final List<String> errorTexts = new ArrayList<>();
    /**
     * Only changed through add, remove and apply, but getAnnotations hands out this same list.
     */
    private final List<Annotation> annotations = new ArrayList<>();
    /** The boxes of highlights on this page, as the reader engine gave them. */
    private final java.util.Map<Highlight, FormatSupplier<?>> highlightBoxes = new java.util.HashMap<>();
    /** The boxes a highlight covers on this page; by default those set with setHighlightBoxes. */
    public HighlightLayout highlightLayout = (highlight, tile) -> {
        // Looks up the supplier at each call and asks it for the boxes again; a highlight never
        // set gives null, and the tile argument is not used.
        FormatSupplier<?> boxes = highlightBoxes.get(highlight);
        // Unchecked cast: the supplier must yield a collection of PRectangle, or the caller fails
        // with ClassCastException.
        return boxes == null ? null : (Collection<PRectangle>) boxes.get();
    };

    public Bookmark2(int index) {
        this.index = index;
    }

    /**
     * The live list, not a copy: changes by the caller change the page.
     */
    public final List<Annotation> getAnnotations() {
        return annotations;
    }

    public final void addAnnotation(Annotation annotation) {
        annotations.add(annotation);
    }

    public final void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation);
    }

    /** Takes a deleted annotation off the page. */
    public final void apply(Annotation deleted) {
        // Removes only the first equal annotation; one not on the page leaves it unchanged.
        removeAnnotation(deleted);
    }

    /** True when the page holds one of the given annotations. */
    public final boolean matches(Collection<?> items) {
        // Uses the collection's contains, so equality is the collection's idea of it. An empty
        // collection, or a page with no annotations, gives false.
        for (Annotation annotation : annotations) {
            if (items.contains(annotation)) {
                return true;
            }
        }
        return false;
    }

    /** True when one of the page's annotations is a bookmark. */
    public final boolean isBookmarked() {
        for (Annotation annotation : annotations) {
            if (annotation.isBookmark()) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the boxes a highlight covers on this page (page coordinates). */
    public final void setHighlightBoxes(Highlight highlight, FormatSupplier<?> boxes) {
        // One entry per highlight: setting a highlight again replaces its boxes. Lookup relies on
        // Highlight's equals and hashCode.
        highlightBoxes.put(highlight, boxes);
    }

    public final boolean hasWarnings() {
        // True once any warning is added; errorTexts is not consulted.
        return !errors.isEmpty();
    }

    public final float getProgress() {
        return progress;
    }
}
