/*
 * Holds a highlight annotation together with its screen-only state: whether it is drawn, and the
 * first and last pages it spans after layout. Both constructors set the annotation type to
 * HIGHLIGHT, and the location constructor chains to the default one to do it.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.cookie.notebook.model.ContentType;

import java.util.Collections;
import java.util.Set;

/** A highlighted passage of a book. */
public class Highlight extends Annotation {

    /** True while the highlight is drawn on a page on screen (not stored). */
    public transient boolean displayed;

    /** First and last page (index) the highlight lies on, as laid out by the reader; not stored. */
    public int startPage;
    /**
     * Stays 0 until setPages is given a non-empty set.
     */
    public int endPage;

    public Highlight() {
        type = AnnotationKind.HIGHLIGHT.id;
    }

    public Highlight(String location, String endLocation, String text, float pageNumber) {
        // Sets type to HIGHLIGHT before the other fields are filled.
        this();
        this.location = location;
        this.endLocation = endLocation;
        this.text = text;
        this.pageNumber = pageNumber;
    }

    public final HighlightStyle getStyle() {
        return highlightStyle;
    }

    public final Integer getColor() {
        return color;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final boolean isDisplayed() {
        return displayed;
    }

    /** Sets the first and last page from the pages the highlight's boxes lie on. */
    public final void setPages(Set<Integer> pages) {
        // An empty set leaves the earlier startPage and endPage as they were.
        if (pages.isEmpty()) {
            return;
        }
        // For pages {4, 2, 3}, startPage is 2 and endPage is 4.
        startPage = Collections.min(pages);
        endPage = Collections.max(pages);
    }

    /** A lexicon entry (a word looked up in a dictionary) is drawn with the lexicon texture. */
    public static boolean isLexicon(Highlight highlight, HighlightStyle style) {
        // A null highlight gives false. Otherwise the answer depends on the highlight's content
        // type alone.
        return highlight != null && highlight.getContentType() == ContentType.WORD;
    }
}
