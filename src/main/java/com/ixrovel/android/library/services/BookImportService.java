/*
 * Checks a file's mimetype, then loads the file into the library through the download service.
 * Each failure becomes an import exception the caller can report.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.drm.DRMException;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.EulaHolder;
import com.ixrovel.ReaderConfig;
import com.ixrovel.android.library.BookariApplication;

/**
 * Adds book files of this device to the library (the scan's and the explorer's imports).
 */
public final class BookImportService {
    private final BookariApplication app;

    public BookImportService(BookariApplication app) {
        this.app = app;
    }

    /** The service reading and storing book files. */
    public DownloadService getDownloadService() {
        // The application's librarySynchronizer field is the DownloadService used for every
        // import.
        return app.librarySynchronizer;
    }

    /** The build's features: whether the cloud (and so the sync of new books) is on. */
    public ReaderConfig getCloudSettings() {
        return EulaHolder.eulaPresenter;
    }

    /**
     * Adds the file to the library, or finds it there.
     *
     * @param importCover whether the cover is read at once
     * @return the library's book of the file
     * @throws UnsupportedFormatException when the file is of no type the library reads
     * @throws ImportFailedException      when the file could not be read as a book
     */
    public BookInfos importBook(CreateBookInfosParams params, boolean importCover) {
        // Rejects the file before any reading: a null or undefined-format mimetype throws
        // UnsupportedFormatException naming the file.
        if (!DownloadService.isSupportedMimetype(params.mimetype)) {
            throw new UnsupportedFormatException(params.mimetype, params.file, "Not a book: " + params.file.getName());
        }
        BookInfos book;
        try {
            book = getDownloadService().loadBook(params.file, importCover);
        } catch (DRMException e) {
            throw new ImportFailedException(params.mimetype, params.file, e.getMessage());
        }
        // Null means no reader engine took the file; the exception then gets the default message
        // naming it.
        if (book == null) {
            throw new ImportFailedException(params.mimetype, params.file);
        }
        return book;
    }
}
