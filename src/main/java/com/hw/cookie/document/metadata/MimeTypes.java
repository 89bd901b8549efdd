/*
 * Guesses a book mimetype from a path's extension. UNKNOWN carries a null mimetype, so getMimeType
 * returns null for other files.
 */
package com.hw.cookie.document.metadata;

import java.io.File;

/**
 * Mimetypes of the book formats, guessed from a file's extension.
 */
public enum MimeTypes {
    /**
     * The constants may use the strings below because those are compile-time constants, inlined
     * when the constants are built.
     */
    EPUB_TYPE(MimeTypes.EPUB), PDF_TYPE(MimeTypes.PDF), UNKNOWN(null);

    public static final String EPUB = "application/epub+zip";
    public static final String PDF = "application/pdf";
    public static final String EPUB_MIME_TYPE = EPUB;
    public static final String PDF_MIME_TYPE = PDF;

    /** The mimetype, null for UNKNOWN. */
    public final String mimeType;

    MimeTypes(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The type of the given path's extension (case ignored), UNKNOWN for another extension. */
    public static MimeTypes fromPath(String path) {
        // A null path becomes "" and yields UNKNOWN; "/books/A.EPUB" lowers to a name ending in
        // ".epub" and gives EPUB_TYPE.
        String lower = path == null ? "" : path.toLowerCase();
        if (lower.endsWith(".epub")) {
            return EPUB_TYPE;
        }
        return lower.endsWith(".pdf") ? PDF_TYPE : UNKNOWN;
    }

    public static String getMimeType(File file) {
        return fromPath(file.getAbsolutePath()).mimeType;
    }
}
