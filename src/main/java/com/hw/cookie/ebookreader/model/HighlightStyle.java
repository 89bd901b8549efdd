/*
 * Lists the ways a highlight can be drawn, each with the integer id stored for it, and maps a
 * stored id back to a style.
 */
package com.hw.cookie.ebookreader.model;

/** How a highlight is drawn; {@link #id} is the value kept in note.highlight_style. */
public enum HighlightStyle {
    STYLE_HIGHLIGHT(0),
    STYLE_UNDERLINE(1),
    STYLE_STRIKETHROUGH(2),
    STYLE_SIDE_MARK(3),
    /** The current text selection, never stored. */
    STYLE_SELECTION(4);

    public final int id;

    HighlightStyle(int id) {
        this.id = id;
    }

    /** Unknown ids give STYLE_HIGHLIGHT. */
    public static HighlightStyle fromId(int id) {
        // Stored ids outside 0 to 4, such as 7, fall back to STYLE_HIGHLIGHT, so an unexpected
        // stored value still draws as a plain highlight.
        for (HighlightStyle style : values()) {
            if (style.id == id) {
                return style;
            }
        }
        return STYLE_HIGHLIGHT;
    }
}
