/*
 * Keeps two static lookup tables, one from extension to mimetype and one from alias to mimetype.
 * The register calls fill them at start, and every lookup here and in FormatRegistry reads them.
 * Extensions are stored lowercased, so a lookup matches whatever the case of the name. A name
 * whose extension was never registered gets null from the mimetype lookups and from getExtension.
 * fromMimetype follows an alias once and then scans FileFormat in declaration order.
 */
package com.hw.cookie.files;

import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.bookari.Mimetypes;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File names and the mimetypes of the file types the app knows. The app registers those types
 * at start ({@link #addMimeType}, {@link #addMimeAlias}); a file of another type is not taken for
 * a book.
 */
public class FileNameUtils {

    /**
     * Keys are lowercase extensions without a dot; registering the same extension again replaces
     * its earlier mimetype.
     */
    private static final Map<String, String> MIMETYPE_BY_EXTENSION = new HashMap<>();

    private static final Map<String, String> MIMETYPE_BY_ALIAS = new HashMap<>();

    /**
     * Registers a mimetype with the file extensions (without dot) of its files.
     */
    public static void addMimeType(String mimetype, String[] extensions) {
        for (String extension : extensions) {
            // Locale.ENGLISH keeps the lowercase form the same whatever the device language, so
            // "EPUB" becomes "epub" here and in every lookup.
            MIMETYPE_BY_EXTENSION.put(extension.toLowerCase(Locale.ENGLISH), mimetype);
        }
    }

    /**
     * Registers another name under which a mimetype is given.
     */
    public static void addMimeAlias(String alias, String mimetype) {
        MIMETYPE_BY_ALIAS.put(alias, mimetype);
    }

    /**
     * @return the file name without folder and extension: "/a/b.epub" gives "b"
     */
    public static String getBaseName(String fileName) {
        return FilenameUtils.getBaseName(fileName);
    }

    public static String getBaseName(File file) {
        return getBaseName(file.getName());
    }

    /**
     * @return the extension of the path (without dot) when it is of a registered type, else null
     */
    public static String getExtension(String path) {
        String extension = FilenameUtils.getExtension(path);
        // The test uses the lowercased extension, but the value returned keeps its case: with
        // "epub" registered, "Book.EPUB" gives "EPUB".
        return MIMETYPE_BY_EXTENSION.containsKey(extension.toLowerCase(Locale.ENGLISH)) ? extension : null;
    }

    /**
     * @return the registered mimetype of the file name's extension, or null
     */
    public static String mimetypeFromFilename(String fileName) {
        if (fileName == null) {
            return null;
        }
        return MIMETYPE_BY_EXTENSION.get(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH));
    }

    public static String getFormat(String fileName) {
        return mimetypeFromFilename(fileName);
    }

    /**
     * @return the first file format of the mimetype (an alias is followed), or null
     */
    public static FileFormat fromMimetype(String mimetype) {
        // An alias is resolved one step only. A null or unregistered mimetype is used as given,
        // and null matches no format.
        String resolved = MIMETYPE_BY_ALIAS.containsKey(mimetype) ? MIMETYPE_BY_ALIAS.get(mimetype) : mimetype;
        for (FileFormat format : FileFormat.values()) {
            if (resolved != null && resolved.equals(format.mimetype)) {
                return format;
            }
        }
        return null;
    }

    /**
     * @return the type of the book file, from its extension
     */
    public static Mimetypes getBookType(File file) {
        return Mimetypes.fromFilename(file.getName());
    }
}
