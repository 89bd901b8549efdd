/*
 * Picks and builds the BookReader that should open a given book. resolveReader first fills in a
 * missing MIME type from the file path, then sends Assimil EPUB3 books and URMS- or LCP-protected
 * EPUBs straight to Readium. Otherwise it asks a ReaderChooser for an SDK and honours it only when
 * the choice is forced or SDK choice is allowed. Failing that, createBookReader decides from the
 * MIME type or file extension, the EPUB metadata and ReaderSDK.getReaderSDK. Subclasses supply the
 * Readium and PDFium readers, the chooser and the RMSDK switch, and must set formatResolver before
 * createBookReader runs, while Adobe readers are built here.
 */
package com.ixrovel.library.services.readerengines;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.document.metadata.MimeTypes;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.adobe.AdobeReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.EulaHolder;
import com.ixrovel.utils.reader.EpubMetadataReader;
import com.ixrovel.utils.reader.IsbnExtractor;
import logging.core.Logger;
import org.apache.commons.lang.StringUtils;

import java.io.File;

public abstract class ReaderEngineProvider {
    protected FormatResolver formatResolver;

    /**
     * Maps known font file names to the language font package that ships them; isPresent starts
     * false for every value and can be changed by any caller.
     */
    public enum Font {
        CHINESE("chinese", "AdobeHeitiStd-Regular.otf", "AdobeMingStd-Light.otf"),
        JAPANESE("japanese", "RyoGothicPlusN-Medium.otf"),
        KOREAN("korean", "AdobeMyungjoStd-Medium.otf");

        public boolean isPresent = false;
        public final String packageName;
        private final String[] fontNames;

        Font(String suffix, String... fontNames) {
            // The package name is the fixed prefix plus the suffix, so CHINESE gives
            // "com.ixrovel.reader.android.fonts.chinese".
            this.packageName = "com.ixrovel.reader.android.fonts." + suffix;
            this.fontNames = fontNames;
        }

        /**
         * Exact, case-sensitive match over every font's file names: "AdobeMingStd-Light.otf" gives
         * CHINESE, while an unlisted or differently cased name gives null.
         */
        public static Font from(String fontName) {
            for (Font font : values()) {
                for (String name : font.fontNames) {
                    if (name.equals(fontName)) return font;
                }
            }
            return null;
        }
    }

    public abstract boolean isRmsdkEnabled();

    /**
     * Builds a reader only to read its SDK; a null reader, for example when createReaderFor
     * reaches its default branch, is reported as UNKNOWN.
     */
    public final ReaderSDK findSdk(BookInfos book) {
        BookReader bookReader = resolveReader(book, createChooser());
        return bookReader == null ? ReaderSDK.UNKNOWN : bookReader.getReaderSdk();
    }

    /**
     * Same resolution as findSdk, so this can return null when no SDK fits the book.
     */
    public final BookReader createReader(BookInfos book) {
        return resolveReader(book, createChooser());
    }

    /**
     * @param book not null
     * @param readerChooser the chooser to use, or null to use the default one
     * @return the proper reader according to the {@code book} information
     */
    private BookReader resolveReader(BookInfos book, ReaderChooser readerChooser) {
        // A book without a MIME type gets one guessed from its path, and it is stored on the book
        // so later calls skip the guess; if the path gives nothing, the name-based fallback is
        // used at the end.
        String bookMimeType = book.getMimeType();
        if (bookMimeType == null) {
            bookMimeType = MimeTypes.fromPath(book.getFile().getAbsolutePath()).mimeType;
            if (bookMimeType != null) {
                book.setMimeType(bookMimeType);
            }
        }

        FileFormat format = book.getFileFormat();
        // Checked before DRM, the chooser and the configuration, so an Assimil EPUB3 always opens
        // in Readium.
        if ("Assimil".equalsIgnoreCase(book.getPublisher()) && format == FileFormat.EPUB3) {
            return createReadiumReader();
        }

        // URMS or LCP & EPUB => READIUM
        if (((book.getDrm() == DRM.URMS) || (book.getDrm() == DRM.LCP)) && ((format == FileFormat.EPUB2) || (format == FileFormat.EPUB3))) {
            return createReadiumReader();
        }

        // createChooser may return null, in which case the built-in chooser that derives the SDK
        // from the book's format is used.
        if (readerChooser == null) {
            readerChooser = new DefaultReaderChooser();
        }
        ReaderChoice choice = readerChooser.choose(book);
        ReaderSDK sdk = choice.sdk;
        // An UNKNOWN choice, a choice made while SDK choice is disallowed and not forced, or an
        // SDK with no branch below all fall through to the MIME type or name detection.
        if (sdk != ReaderSDK.UNKNOWN) {
            if (choice.forced || EulaHolder.eulaPresenter.isSdkChoiceAllowed()) {
                if (sdk == ReaderSDK.RMSDK) {
                    return createAdobeReader();
                } else if (sdk == ReaderSDK.READIUM) {
                    return createReadiumReader();
                } else if (sdk == ReaderSDK.PDFIUM) {
                    return createPdfiumReader();
                }
            }
        }

        // The MIME type route is preferred; the extension route is the last resort when no type
        // could be found.
        if (bookMimeType != null) {
            return createReaderForPath(bookMimeType, book.getFile().getAbsolutePath());
        } else {
            return createReaderForName(book.getFile().getAbsolutePath());
        }
    }

    /**
     * The comparison ignores case and accepts the standard EPUB type or "application/epub"; a null
     * argument throws.
     */
    public static boolean isEpubMimeType(String mimeType) {
        mimeType = mimeType.toLowerCase();
        return MimeTypes.EPUB_MIME_TYPE.equals(mimeType) || "application/epub".equals(mimeType);
    }

    /**
     * name is the book path, lowercased when it comes through createReaderForName. Only an
     * existing EPUB file is opened for its metadata. An Assimil EPUB with a non-blank ISBN goes to
     * Readium, while every other case defers to ReaderSDK.getReaderSDK, which returns UNKNOWN for
     * any non-EPUB, so createReaderFor then yields null.
     */
    private BookReader createBookReader(String name, boolean pdf, boolean epub) {
        FormatSupplier<FileFormat> formatSupplier = formatResolver.resolveFormat(name);
        ReaderSDK type;
        File bookFile = new File(name);
        Logger.log("createBookReader, filePath: " + name);
        Logger.log("createBookReader, epub: " + epub + ", pdf: " + pdf);
        if (epub && bookFile.exists()) {
            EpubMetadataReader metadatasReader = new EpubMetadataReader(this);
            metadatasReader.read(bookFile);
            String publisher = metadatasReader.getPublisher();
            // The ISBN is read only when the package content file exists and metadata was parsed;
            // otherwise it stays null and the Assimil shortcut cannot apply.
            String isbn = metadatasReader.contentFile.exists() && metadatasReader.metadata != null ? IsbnExtractor.extractIsbn(metadatasReader.contentFile, metadatasReader.metadata) : null;
            Logger.log("createBookReader, publisher: " + publisher);
            Logger.log("createBookReader, isbn: " + isbn);
            if (StringUtils.equalsIgnoreCase("Assimil", publisher) && StringUtils.isNotBlank(isbn))
                type = ReaderSDK.READIUM;
            else
                type = ReaderSDK.getReaderSDK(formatSupplier, pdf, epub, isRmsdkEnabled());
        } else {
            type = ReaderSDK.getReaderSDK(formatSupplier, pdf, epub, isRmsdkEnabled());
        }
        return createReaderFor(type);
    }

    /**
     * Central mapping from SDK to a new reader instance; UNKNOWN, or any SDK without a case,
     * returns null.
     */
    public final BookReader createReaderFor(ReaderSDK type) {
        switch (type) {
            case READIUM:
                return createReadiumReader();
            case RMSDK:
                return createAdobeReader();
            case PDFIUM:
                return createPdfiumReader();
            default:
                return null;
        }
    }

    public abstract BookReader createReadiumReader();

    /**
     * Unlike the Readium and PDFium readers, the Adobe reader is built here rather than by a
     * subclass.
     */
    private static BookReader createAdobeReader() {
        return new AdobeReader();
    }

    public abstract BookReader createPdfiumReader();

    /**
     * Unlike resolveReader, there is no fallback to the file extension: a file whose MIME type
     * cannot be found gives null.
     */
    public final BookReader createReaderForFile(File bookFile) {
        String bookMimeType = MimeTypes.getMimeType(bookFile);
        if (bookMimeType == null) {
            return null;
        } else {
            return createReaderForPath(bookMimeType, bookFile.getAbsolutePath());
        }
    }

    public final BookReader createReaderForPath(String bookMimeType, String filePath) {
        // Lowercased so that both the PDF comparison and the EPUB check ignore case.
        bookMimeType = bookMimeType.toLowerCase();
        return createBookReader(filePath, MimeTypes.PDF_MIME_TYPE.equals(bookMimeType), isEpubMimeType(bookMimeType));
    }

    public final BookReader createReaderForName(String fileName) {
        // Lowercasing changes the path itself, so createBookReader checks for and reads the
        // lowercased path, for example "Book.EPUB" becomes "book.epub".
        fileName = fileName.toLowerCase();
        return createBookReader(fileName, fileName.endsWith(".pdf"), fileName.endsWith(".epub"));
    }

    /**
     * May return null; resolveReader then uses DefaultReaderChooser.
     */
    public abstract ReaderChooser createChooser();

    public interface ReaderChooser {
        ReaderChoice choose(BookInfos book);
    }

    /**
     * Derives the SDK from the book's format when the format is known and SDK choice is allowed,
     * and otherwise returns the SDK stored on the book. Its choices are never forced.
     */
    private final class DefaultReaderChooser implements ReaderChooser {
        @Override
        public final ReaderChoice choose(BookInfos book) {
            FileFormat format = book.getFileFormat();
            if (format != FileFormat.UNDEFINED && EulaHolder.eulaPresenter.isSdkChoiceAllowed()) {
                return new ReaderChoice(ReaderSDK.getReaderSDK(format, isRmsdkEnabled()));
            }
            return new ReaderChoice(book.getReaderSdk());
        }
    }

    /**
     * Resolves the format of a file from its path.
     */
    public interface FormatResolver {
        /**
         * Receives the book path and returns a supplier of its format rather than the format
         * itself.
         */
        FormatSupplier<FileFormat> resolveFormat(String fileTypeName);
    }

}
