/*
 * Maps file extensions and MIME type strings to enum constants. Each of the three lookups scans
 * values() in declaration order and falls back to UNKNOWN when nothing matches. fromFilename
 * extracts the extension and passes it to fromExtension.
 */
package com.ixrovel.bookari;

import org.apache.commons.io.FilenameUtils;

/**
 * List the format supported by the reader, and their mimetypes.
 */
public enum Mimetypes {
    EPUB("epub", "application/epub+zip"),
    PDF("pdf", "application/pdf"),
    ACSM("acsm", "application/vnd.adobe.adept+xml"),
    LCPL("lcpl", "application/vnd.readium.lcp.license-1.0+json"),
    URMS("urms", "application/vnd.seldero.urms.license-1.0+json"),
    SKETCH_NOTE("msktch", "application/mno.note.sketch"),
    JPG("jpg", "image/jpg"),
    JPEG("jpeg", "image/jpeg"),
    PNG("png", "image/png"),
    HTML("html", "text/html"),
    CBR("cbr", "application/x-cbr"),
    PPTX("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    DOCX("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),

    MOBI("mobi", "application/x-mobipocket-ebook"),
    DJVU("djvu", "image/vnd.djvu"),
    JSON("json", "application/json"),

    // Audio
    AUDIO_MP4("mp4", "audio/mp4"),
    BINARY("bin", "application/octet-stream"),
    ZIP("zip", "application/zip"),
    CSV("csv", "text/csv"),
    XML("xml", "application/xml"),
    EXE("exe", "application/x-msdownload"),
    DMG("dmg", "application/x-apple-diskimage"),
    APK("apk", "application/vnd.android.package-archive"),
    UNKNOWN("", "");

    public final String extension;
    public final String mimetype;

    /**
     * @deprecated use {@link #mimetype}
     */
    @Deprecated
    public final String name;

    public static final String WEB_CAPTURE_FORMAT_VERSION = "capture";

    /**
     * The deprecated name field and mimetype get the same argument, so both always hold the same
     * string.
     */
    Mimetypes(String aExtension, String aName) {
        extension = aExtension;
        name = aName;
        mimetype = aName;
    }

    public static Mimetypes fromFilename(String filename) {
        // FilenameUtils returns the text after the last dot, or an empty string when there is
        // none. So "notes" yields "" and lands on UNKNOWN, while "Book.EPUB" yields "EPUB" and
        // matches EPUB ignoring case.
        String extension = FilenameUtils.getExtension(filename);
        return fromExtension(extension);
    }

    public static Mimetypes fromExtension(String extension) {
        for (Mimetypes mimetypes : values()) {
            if (extension.equalsIgnoreCase(mimetypes.extension)) {
                return mimetypes;
            }
        }
        return UNKNOWN;
    }

    public static Mimetypes fromName(String name) {
        // Matches the MIME type ignoring case: "image/jpeg" gives JPEG, while "image/jpg" gives
        // JPG.
        for (Mimetypes mimetypes : values()) {
            if (name.equalsIgnoreCase(mimetypes.mimetype)) {
                return mimetypes;
            }
        }
        return UNKNOWN;
    }

    public static Mimetypes fromEnumName(String enumName) {
        // Compares with the constant's identifier from name(), not with the deprecated name field.
        // So "pdf" finds PDF but "application/pdf" does not.
        for (Mimetypes mimetypes : values()) {
            if (enumName.equalsIgnoreCase(mimetypes.name())) {
                return mimetypes;
            }
        }
        return UNKNOWN;
    }

}
