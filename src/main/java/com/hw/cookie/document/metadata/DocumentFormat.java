/*
 * Matches a download to a book format either by its exact mimetype or by its file-name extension,
 * and decides from either whether a copied source is kept.
 */
package com.hw.cookie.document.metadata;

import java.io.File;

/**
 * The book formats a downloaded file may have, with their mimetype and file extension.
 */
public enum DocumentFormat {
    /**
     * The constants can use the static strings declared below because those are compile-time
     * constants, inlined at compile time; a computed value there would still be null when the
     * constants are built.
     */
    EPUB(DocumentFormat.EPUB_MIMETYPE, DocumentFormat.EPUB_EXTENSION),
    PDF(DocumentFormat.PDF_MIMETYPE, DocumentFormat.PDF_EXTENSION);

    public static final String EPUB_MIMETYPE = "application/epub+zip";
    public static final String EPUB_EXTENSION = "epub";
    public static final String PDF_MIMETYPE = "application/pdf";
    public static final String PDF_EXTENSION = "pdf";

    private final String mimetype;
    private final String extension;

    DocumentFormat(String mimetype, String extension) {
        this.mimetype = mimetype;
        this.extension = extension;
    }

    public String getMimetype() {
        return mimetype;
    }

    /** The format of the given mimetype, or null. */
    public static DocumentFormat fromMimetype(String mimetype) {
        for (DocumentFormat format : values()) {
            // Compares case-sensitively, and a null mimetype matches nothing and returns null.
            if (format.mimetype.equals(mimetype)) {
                return format;
            }
        }
        return null;
    }

    /** The format of the given file name's extension (case ignored), or null. */
    public static DocumentFormat fromFilename(String filename) {
        for (DocumentFormat format : values()) {
            // "Book.PDF" lowers to "book.pdf" and matches PDF; a null name returns null.
            if (filename != null && filename.toLowerCase().endsWith("." + format.extension)) {
                return format;
            }
        }
        return null;
    }

    /**
     * Whether a local source copied into the library stays where it was: a book file (EPUB, PDF)
     * belongs to the user and is kept; any other source is removed once copied.
     */
    public static boolean isSourceKept(String mimetype, File source) {
        // The short circuit reads the source name only when the mimetype matches no format, and
        // then source must not be null. For example, "application/zip" with "a.epub" is kept.
        return fromMimetype(mimetype) != null || fromFilename(source.getName()) != null;
    }
}
