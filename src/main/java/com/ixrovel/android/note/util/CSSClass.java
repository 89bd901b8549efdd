/*
 * Maps each block of the HTML notes export to the text the exporter writes for it, read through
 * the package-visible styleContent field.
 */
package com.ixrovel.android.note.util;

/**
 * Inline styles of the HTML notes export (mail clients drop style sheets, so each block carries
 * its style). The IMG_* entries and EMPTY are written raw before a note title: each opens the div
 * that marks the note's kind, which the exporter closes after the title.
 */
enum CSSClass {
    /**
     * These entries hold declarations for a style attribute, each ending in a semicolon, so one
     * can be followed by another.
     */
    BODY("font-family:sans-serif;font-size:14px;color:#333333;margin:16px;"),
    CATEGORY("margin-top:24px;"),
    CATEGORY_TITLE("font-size:18px;font-weight:bold;border-bottom:1px solid #999999;margin-bottom:8px;"),
    NOTE("margin:12px 0;padding:8px;border:1px solid #dddddd;border-radius:4px;"),
    NOTE_HEADER("font-size:11px;color:#888888;"),
    NOTE_TITLE("font-weight:bold;margin:4px 0;"),
    NOTE_HIGHLIGHT_TEXT("font-style:italic;margin:4px 0;"),
    NOTE_TEXT("margin:4px 0;"),
    OWNER("font-size:11px;color:#888888;text-align:right;"),
    COMMENT_AREA("margin-top:8px;padding-left:12px;border-left:2px solid #dddddd;"),
    COMMENT_AREA_TITLE("font-size:11px;color:#888888;"),
    COMMENT("margin:4px 0;"),
    COMMENT_TITLE("font-size:11px;color:#888888;"),
    /**
     * Empty, so comment text gets no declarations of its own and keeps the font and colour it
     * inherits from its enclosing blocks.
     */
    COMMENT_TEXT(""),
    COMMENT_OWNER("font-size:11px;color:#888888;"),
    /**
     * Unlike the entries above, these hold whole opening div tags with escaped quotes, so they
     * can't go inside a style attribute. The colour of the left border is what tells the note
     * kinds apart.
     */
    IMG_SKETCH_NOTE("<div style=\"border-left:4px solid #4a90d9;padding-left:6px;\">"),
    IMG_WORD_NOTE("<div style=\"border-left:4px solid #7b4ad9;padding-left:6px;\">"),
    IMG_TEXT_NOTE("<div style=\"border-left:4px solid #5cb85c;padding-left:6px;\">"),
    IMG_UNDERLINE_NOTE("<div style=\"border-left:4px solid #333333;padding-left:6px;\">"),
    IMG_STRIKETHROUGH_NOTE("<div style=\"border-left:4px solid #d9534f;padding-left:6px;\">"),
    IMG_HIGHLIGHT_NOTE("<div style=\"border-left:4px solid #f0ad4e;padding-left:6px;\">"),
    /**
     * A bare div, so a note kind without a marker still opens the div the exporter closes after
     * the title.
     */
    EMPTY("<div>");

    final String styleContent;

    CSSClass(String styleContent) {
        this.styleContent = styleContent;
    }
}
