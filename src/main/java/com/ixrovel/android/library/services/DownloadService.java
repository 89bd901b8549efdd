/*
 * Reads and stores books. loadBook looks a file up by absolute path; if it is absent,
 * readBookInfos builds a record through the reader engine for the file, and loadBook stamps its
 * dates, saves it and optionally extracts the cover. importFile puts DRM fulfilment in front of
 * that path, and registerBook stores records made before their file exists. All of them use the
 * application's reader store.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.drm.DRMException;
import com.hw.cookie.drm.DrmProgressListener;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.hw.cookie.files.FileNameUtils;
import com.hw.cookie.jdbc.DatabaseHelper;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.cover.CoverExtractor;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.drm.DrmProvider;
import com.ixrovel.library.services.readerengines.ReaderEngineProvider;

import logging.core.Logger;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * Brings book files into the library: reads a file's book information through the reader engine
 * of its format, and records the book in the library's store.
 */
public final class DownloadService {
    private final BookariApplication app;
    private final ReaderEngineProvider readerEngines;

    /**
     * @param mimeTypes the app's file types, registered by the caller
     * @param database  the library database the books are stored in
     */
    public DownloadService(BookariApplication app, ReaderEngineProvider readerEngines, FileNameUtils mimeTypes, DatabaseHelper database) {
        this.app = app;
        this.readerEngines = readerEngines;
    }

    /** @return whether the library takes books of this mimetype (the book and DRM formats) */
    public static boolean isSupportedMimetype(String mimetype) {
        // Null gives false without calling FileFormat.from; any mimetype that maps to UNDEFINED is
        // refused.
        return mimetype != null && FileFormat.from(mimetype) != FileFormat.UNDEFINED;
    }

    /**
     * Gives the same answer as isSupportedMimetype under a second name.
     */
    public static boolean isSupported(String mimetype) {
        return isSupportedMimetype(mimetype);
    }

    public final BookInfosLookup getBookService() {
        return app.getReaderStore();
    }

    /**
     * Reads the book information of a file through the reader engine of its format.
     *
     * @param forceCover whether the cover is to be read at once (done when the book is stored, see
     *                   {@link #loadBook})
     * @return the book, not stored yet; null when no engine reads the file
     */
    public final BookInfos readBookInfos(File file, boolean forceCover) throws DRMException {
        // The engine is picked for the file. If there is none, null goes back to loadBook, which
        // then stores nothing.
        BookReader reader = readerEngines.createReaderForFile(file);
        if (reader == null) {
            Logger.warn("No reader for " + file);
            return null;
        }
        BookInfos book = reader.getBookInfos(file.getAbsolutePath());
        // Path, size and type are set from the file itself after the engine's read.
        book.setFilePath(file.getAbsolutePath());
        book.size = file.length();
        // The type comes from the file name through FileNameUtils, and the mimetype is that type's
        // own.
        Mimetypes type = FileNameUtils.getBookType(file);
        book.setBookType(type);
        book.setMimeType(type.mimetype);
        // A file that carries a protection (an Adobe rights file, an LCP licence) is a book of that DRM.
        DrmProvider provider = app.libraryServices.drmManager.findProvider(file);
        // Having a provider is not enough: drm is set only when the provider also reports the file
        // as encrypted.
        if (provider != null && provider.isEncrypted(file)) {
            book.drm = provider.drm;
        }
        return book;
    }

    /**
     * @return the library's book of that file: the stored one, or the file read and stored now;
     * null when the file is no book the library reads
     */
    public final BookInfos loadBook(File file, boolean forceCover) throws DRMException {
        BookInfosLookup store = app.getReaderStore();
        // Looks the file up by absolute path first. A stored book is returned as is, with no
        // re-read, no new dates and no cover.
        BookInfos book = store.findByPath(file.getAbsolutePath());
        if (book == null) {
            book = readBookInfos(file, forceCover);
            if (book != null) {
                joinsLibrary(book);
                // The instance the store returns replaces the one that was read, and the cover is
                // made from it after saving.
                book = store.save(book);
                if (forceCover) {
                    extractCover(book);
                }
            }
        }
        return book;
    }

    /** Makes the book's cover from its file's cover image, when it has one (see {@link CoverExtractor}). */
    public final void extractCover(BookInfos book) {
        CoverExtractor.extract(book, readerEngines.createReaderForFile(book.getFile()), app.getReaderStore());
    }

    /**
     * Stores a book made before its file was downloaded (its record filled from the store or the
     * catalogue).
     */
    public final void registerBook(BookInfos book, DrmProgressListener drmListener) {
        // Dates are stamped only when the record has no creation date, so a record that already
        // has one keeps all three of its dates.
        if (book.getCreationDate() == null) {
            joinsLibrary(book);
        }
        app.getReaderStore().save(book);
    }

    /** A new book joins the library now (its dates are stored, never null). */
    private static void joinsLibrary(BookInfos book) {
        // One Date value is used for all three, so a new book's creation, last-access and
        // last-edit times are equal.
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
    }

    /**
     * Adds a downloaded file to the library; a DRM licence file (ACSM) is fulfilled first, and the
     * fulfilled book is added.
     *
     * @param title  the title to give a book whose file names none
     * @param extras the request's other data (not stored)
     * @return the library's book, or null when no engine reads the file
     */
    public final BookInfos importFile(String mimetype, File file, String title, DrmProgressListener drmListener,
                                      boolean isDrmFile, Map<String, String> extras) throws DRMException {
        File bookFile = file;
        // A licence file is first fulfilled by its provider, and the fulfilled file, not the
        // licence, is what gets loaded. With no provider, null is returned before anything is
        // stored.
        if (isDrmFile) {
            DrmProvider provider = app.libraryServices.drmManager.findProvider(file);
            if (provider == null) {
                return null;
            }
            // The progress listener is adapted only when one is given; otherwise null is passed to
            // the fulfilment.
            bookFile = provider.fulfill(file, drmListener == null ? null : drmListener::onFulfillmentProgress).file;
        }
        // true makes a newly stored book get its cover at once.
        BookInfos book = loadBook(bookFile, true);
        // The given title fills only a null or empty title on the returned book; an existing title
        // is never replaced.
        if (book != null && title != null && (book.getTitle() == null || book.getTitle().isEmpty())) {
            book.setTitle(title);
        }
        return book;
    }
}
