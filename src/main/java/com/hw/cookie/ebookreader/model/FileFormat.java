/*
 * Describes the file kinds the library handles, each with its extension, its mimetype and the
 * reader SDK that opens it by default. from() resolves a format name or a mimetype, and
 * fromFilename() resolves a file's extension. Both walk values() in declaration order and return
 * the first match, so that order decides which of two formats sharing a key is returned.
 */
package com.hw.cookie.ebookreader.model;

import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.Locale;

/** The file formats the library knows, with their extension, mimetype and default reader. */
public enum FileFormat {
    EPUB2(".epub", "application/epub+zip", ReaderSDK.RMSDK),
    /**
     * Shares its extension and mimetype with EPUB2, which is declared first, so
     * from("application/epub+zip") and fromFilename("x.epub") both give EPUB2; EPUB3 is reached
     * only by its name.
     */
    EPUB3(".epub", "application/epub+zip", ReaderSDK.READIUM),
    PDF(".pdf", "application/pdf", ReaderSDK.RMSDK),
    /** A web page captured into the library. */
    CAPTURE(".html", "text/html", ReaderSDK.UNKNOWN),
    ACSM(".acsm", "application/vnd.adobe.adept+xml", ReaderSDK.UNKNOWN),
    LCPL(".lcpl", "application/vnd.readium.lcp.license-1.0+json", ReaderSDK.UNKNOWN),
    /**
     * Its null extension and mimetype never match: equalsIgnoreCase(null) and equals(null) are
     * false, so the lookups only reach UNDEFINED through their fallback return.
     */
    UNDEFINED(null, null, ReaderSDK.UNKNOWN);

    private final String extension;
    public final String mimetype;
    /** The reader SDK that opens this format by default. */
    public final ReaderSDK readerSDK;

    FileFormat(String extension, String mimetype, ReaderSDK readerSDK) {
        this.extension = extension;
        this.mimetype = mimetype;
        this.readerSDK = readerSDK;
    }

    /** The extension with its dot (".epub"), null for UNDEFINED. */
    public final String getExtension() {
        return extension;
    }

    /**
     * The format named by a format name ("EPUB3") or a mimetype; an EPUB mimetype gives EPUB2,
     * anything else UNDEFINED.
     */
    public static FileFormat from(String value) {
        if (value == null) {
            return UNDEFINED;
        }
        // Names are tried before mimetypes, so "pdf" gives PDF through its name, not through a
        // mimetype.
        for (FileFormat format : values()) {
            if (format.name().equalsIgnoreCase(value)) {
                return format;
            }
        }
        for (FileFormat format : values()) {
            if (value.equalsIgnoreCase(format.mimetype)) {
                return format;
            }
        }
        return UNDEFINED;
    }

    /** The format told by a file name's extension (EPUB2 for .epub), or UNDEFINED. */
    public static FileFormat fromFilename(String filename) {
        // The filename must not be null. A name with no dot, such as "README", gives UNDEFINED.
        int dot = filename.lastIndexOf('.');
        if (dot < 0) {
            return UNDEFINED;
        }
        // The suffix keeps its dot and is lowercased with a fixed locale, so "Book.EPUB" becomes
        // ".epub" and then EPUB2. Only the last suffix counts: "a.tar.gz" is checked as ".gz".
        String extension = filename.substring(dot).toLowerCase(Locale.US);
        for (FileFormat format : values()) {
            if (extension.equals(format.extension)) {
                return format;
            }
        }
        return UNDEFINED;
    }
}
