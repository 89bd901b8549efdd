/*
 * Turns a zero-based page index into a decimal label by adding an offset; with offset 0 the label
 * is the same string the PDF engine uses for a position.
 */
package com.hw.cookie.ebookreader.engine.pdfium;

/** Writes the label of a PDF page, which is also where a PDF annotation is placed. */
public final class PageLabelFormatter {

    /** Decimal page labels. */
    public static final PageLabelFormatter DEFAULT = new PageLabelFormatter();

    private PageLabelFormatter() {
    }

    /** The label of a page index, counted from the given offset. */
    public Label format(Number page, int offset) {
        // intValue truncates, so 2.9 with offset 1 gives "3".
        return new Label(String.valueOf(page.intValue() + offset));
    }

    /** A page label. */
    public static final class Label {
        public final String text;

        Label(String text) {
            this.text = text;
        }
    }
}
