package com.hw.cookie.ebookreader.model;

/** A highlighted passage of a book. */
public class Highlight extends Annotation {

    public Highlight() {
        type = AnnotationKind.HIGHLIGHT.id;
    }

    public Highlight(String location, String endLocation, String text, float pageNumber) {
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
}
