/*
 * Checks an EPUB book's stored format against its package document. readEpubVersion parses the
 * file with EpubMetadataReader and takes the version attribute of the package's root element. read
 * turns that version into EPUB2 or EPUB3 and returns FORMAT metadata only when the result differs
 * from the book's format. The class also keeps the device's text-to-speech voices in a static
 * field.
 */
package com.ixrovel.android.library.util;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.library.services.readerengines.ReaderEngineProvider;
import com.ixrovel.util.Pair2;
import com.ixrovel.utils.reader.EpubMetadataReader;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Reads what a book file tells of its format: the EPUB version of its package document.
 */
public final class MetadataReader {
    private static List<Locale> availableVoices;

    private MetadataReader() {
    }

    /**
     * @return the version of the EPUB's package document ("3.0", "2.0"...) with the file; null
     * when the file has no package document
     */
    public static Pair2<File, String> readEpubVersion(ReaderEngineProvider provider, File epub) {
        EpubMetadataReader reader = new EpubMetadataReader(provider);
        reader.read(epub);
        if (reader.metadata == null) {
            return null;
        }
        // The version sits on the package's root element, so the owner document's root is read
        // rather than the metadata element itself.
        return Pair2.of(epub, reader.metadata.getOwnerDocument().getDocumentElement().getAttribute("version"));
    }

    /**
     * @return for an EPUB whose FORMAT metadata disagrees with its package's version, the FORMAT
     * metadata to give it (EPUB2 or EPUB3) and its value; else null
     */
    public static Pair2<Metadata2, String> read(ReaderEngineProvider provider, BookInfos book) {
        FileFormat format = book.getFileFormat();
        // Only EPUB books that have a file name are checked; any other book gives null without a
        // file being opened.
        if ((format != FileFormat.EPUB2 && format != FileFormat.EPUB3) || book.filename == null) {
            return null;
        }
        Pair2<File, String> version = readEpubVersion(provider, book.getFile());
        if (version == null) {
            return null;
        }
        // Only a version starting with "3" means EPUB3: "3.0" gives EPUB3, while "2.0" or a
        // missing attribute gives EPUB2.
        FileFormat read = StringUtils.startsWith(version.second, "3") ? FileFormat.EPUB3 : FileFormat.EPUB2;
        // A book whose format already matches gives null, so callers update only the mismatches.
        if (read == format) {
            return null;
        }
        return Pair2.of(Metadata2.create(TypeMetadata.FORMAT, read.name()), read.name());
    }

    /** The text-to-speech voices of the device, as the reader found them. */
    public static void setAvailableVoices(List<Locale> voices) {
        availableVoices = voices;
    }
}
