/*
 * Turns a reader launch intent into a BookOpenCommand. fromIntent copies the launch options from
 * the extras, then resolveBook looks for the BookInfos to open: first through LocalBookManager,
 * then by the intent's URI, which is a content URI, a book id URI, or any other URI read as a file
 * path with an optional shortcut id. Id lookups go through findBookById and isBookAvailable, which
 * record the failure reason in error and fileNotFoundId. A resolved book whose file metadata is
 * still null is handed to a BookSaveRunnable through TaskExecutor. fromIntent throws when no book
 * was found, so a command it returns has bookInfos set.
 */
package com.ixrovel.android.reader.activities;

import android.content.Intent;
import android.net.Uri;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.files.FileNameUtils;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.exceptions.BookInfosMissingInIntentException;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.services.DownloadService;
import com.ixrovel.android.reader.OpenError;
import com.ixrovel.android.utils.ContentUriUtils;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.FileChecks;
import com.ixrovel.util.TaskExecutor;

import logging.core.Logger;

import java.io.File;

/**
 * Parses a reader launch intent into the book to open plus its options, and records why opening
 * failed in error.
 */
public final class BookOpenCommand {
    /**
     * Kept as the intent's data at construction and read only by toString; resolveBook reads the
     * URI again from the intent it is given.
     */
    private final Uri bookUri;
    public final String location;
    public final int annotationOwnerId;
    public final String history;
    /**
     * Written only at the very end of resolveBook, so it holds the previous result while
     * resolution runs; fromIntent treats null here as failure.
     */
    public BookInfos bookInfos;
    public final boolean reload;
    /**
     * Reset to None at the start of each resolveBook. It then becomes MissingUri, InvalidBookId or
     * FileNotFound. A failed content copy leaves it at None even though no book is found.
     */
    public OpenError error;
    /**
     * Set to Other only on the content and file-path branches; the book-id branch and the
     * LocalBookManager path leave it untouched, which is null on a fresh command.
     */
    public MnoActivityType bookActivityOrigin;
    /**
     * Stays 0 unless findBookById found a record whose file is not available.
     */
    public int fileNotFoundId;

    public Intent intent;

    /**
     * Taken from the application singleton at construction; the store lookups and BookSaveRunnable
     * both reach the reader store through it.
     */
    final BookariApplication application;

    private BookOpenCommand(Uri bookUri, String location, int annotationOwnerId, String history, boolean reload) {
        this.bookUri = bookUri;
        this.location = location;
        this.annotationOwnerId = annotationOwnerId;
        this.history = history;
        this.reload = reload;

        this.application = BookariApplication.getInstance();
    }

    /**
     * Absent extras fall back as follows: LOCATION is null, ANNOTATION_OWNER_ID is 0, RELOAD is
     * false, and HISTORY is given "{}" as its default.
     */
    public static BookOpenCommand fromIntent(Intent intent) throws BookInfosMissingInIntentException {
        final BookOpenCommand command = new BookOpenCommand(
                intent.getData(),
                intent.getStringExtra("LOCATION"),
                intent.getIntExtra("ANNOTATION_OWNER_ID", 0),
                ContextHelper.defaultString(intent.getStringExtra("HISTORY"), "{}"),
                intent.getBooleanExtra("RELOAD", false));

        // Resolve bookInfos
        command.resolveBook(intent);
        // Reached when resolution ended without a book but without throwing, for example when a
        // content URI failed to copy or a book id was not numeric.
        if (command.bookInfos == null) throw new BookInfosMissingInIntentException(intent, command);

        return command;
    }

    /**
     * Resolve book command dependancy.
     */
    public final void resolveBook(final Intent intent) throws BookInfosMissingInIntentException {
        BookInfos bookInfos = null;
        this.intent = intent;
        error = OpenError.None;

        // The local book manager is checked first; if it holds no book, openSingleBook is tried
        // once before the URI is considered.
        LocalBookManager.init();
        bookInfos = LocalBookManager.getInstance().bookInfos;
        if (bookInfos == null) {
            LocalBookManager.getInstance().openSingleBook();
            bookInfos = LocalBookManager.getInstance().bookInfos;
        }

        // With no book, this reports the intent to crash reporting, and the intent's data is
        // resolved below.
        if (bookInfos == null) {
            // The report is sent before the URI is examined, so it is sent even when the URI later
            // resolves a book.
            CrashReports.report(new Exception("No bookInfos to open"), ImmutableMap.<String, String>builder().put("intent", ContextHelper.describe(intent)).build());
        }

        if (bookInfos == null) {
            final Uri uri = intent.getData();
            if (uri == null) {
                // Without data there is nothing to resolve, so this throws directly instead of
                // returning null to fromIntent.
                error = OpenError.MissingUri;
                throw new BookInfosMissingInIntentException(intent, this);
            }

            Logger.info("Open bookInfos " + uri);
            if (hasScheme("content", intent)) {
                Logger.info("Open book, bookActivityOrigin = OTHER");
                bookActivityOrigin = MnoActivityType.Other;
                try {
                    // The content is first copied to a File and then loaded. Any exception is only
                    // logged, which leaves bookInfos null, and fromIntent then throws.
                    File contents = ContentUriUtils.getContents(application.getContentResolver(), uri);
                    bookInfos = application.loadBookInfos(contents);
                } catch (Exception e) {
                    Logger.warn("Failed to get contents: ", e);
                }

            } else if (hasScheme("book", intent)) {
                final String bookId = uri.toString().replace("book://", "");
                Logger.info("Open book, BookInfosCursor.SCHEME_BOOK, bookId: " + bookId);
                try {
                    bookInfos = findBookById(Integer.parseInt(bookId));
                } catch (NumberFormatException e) {
                    Logger.warn("Unable to open " + bookId);
                    error = OpenError.InvalidBookId;
                }

            // e.g. shortcut
            } else {
                bookActivityOrigin = MnoActivityType.Other;
                final String filePath = uri.getPath();
                // -1 is the value returned when the intent carries no shortcut id.
                final Integer bookIdFromShortcut = intent.getIntExtra("SHORTCUT_BOOK_ID_EXTRA", -1);
                Logger.info("Opening book through shortcut, BOOK ID: " + bookIdFromShortcut + ", FILE PATH: " + filePath);

                // The path lookup runs only without a shortcut id. With id 7, bookInfos stays null
                // here and the book is looked up by id 7 through findBookById.
                if (bookIdFromShortcut == -1) {
                    bookInfos = application.getReaderStore().findByPath(uri.getPath());
                }
                // A book found by path but not available is only logged; with no shortcut id it is
                // still kept as the result.
                if (bookInfos != null && !isBookAvailable(bookInfos)) {
                    Logger.warn("Opening book through shortcut, found book by FILENAME, but no file available: " + bookInfos.id +
                            ", filename: " + bookInfos.filename +
                            ", " + bookInfos.getTitle() + "Last read page: " + bookInfos.lastReadPage);
                }
                if (bookInfos != null && isBookAvailable(bookInfos)) {
                    Logger.warn("Opening book through shortcut, found book by FILENAME, Book id: " + bookInfos.id +
                            ", filename: " + bookInfos.filename +
                            ", " + bookInfos.getTitle() + "Last read page: " + bookInfos.lastReadPage);
                } else if (bookIdFromShortcut != -1) {
                    Logger.warn("Opening book through shortcut, failed to find book by FILENAME, trying by id from intent");
                    // findBookById may set error to FileNotFound and return null if that record's
                    // file is missing.
                    bookInfos = findBookById(bookIdFromShortcut);
                }
            }
        }

        // Postprocess: fill in missing book details
        if (bookInfos != null) {
            Logger.info("--> Book id: " + bookInfos.id + "Last read page: " + bookInfos.lastReadPage);
            boolean newEncoding = false;
            // Metadata is filled in only for available books that lack it. A missing book type is
            // derived from the file first, and newEncoding then forces the save in
            // BookSaveRunnable even if the encoding turns out unchanged.
            if (bookInfos.getFileMetadata() == null && isBookAvailable(bookInfos)) {
                // ensure type is set
                if (bookInfos.getBookType() == null) {
                    DownloadService synchronizer = application.librarySynchronizer;
                    bookInfos.setBookType(FileNameUtils.getBookType(bookInfos.getFile()));
                    newEncoding = true;
                }
                TaskExecutor.execute(new BookSaveRunnable(this, bookInfos, newEncoding));
            }
        }
        this.bookInfos = bookInfos;
    }


    /**
     * Loads a book by id. A book that cannot be read becomes null, with error set to
     * FileNotFound and fileNotFoundId set to the id.
     */
    private BookInfos findBookById(int bookId) {
        BookInfos bookInfos;
        bookInfos = application.getReaderStore().findById(Integer.valueOf(bookId));
        // A record whose file is unavailable is treated like no record, but the id is remembered
        // so the caller can report which book was missing.
        if (bookInfos != null && !isBookAvailable(bookInfos)) {
            Logger.warn("Failed to find book " + bookInfos.getFile().getAbsolutePath());
            error = OpenError.FileNotFound;
            fileNotFoundId = bookId;
            bookInfos = null;
            Logger.info("setting book to null " );
        }
        if (bookInfos != null) {
            Logger.info("Found book by ID, Book id: " + bookInfos.id + ", filename: " + bookInfos.filename + ", " + bookInfos.getTitle() +
                    ", Last read page: " + bookInfos.lastReadPage);
        }
        return bookInfos;
    }

    private boolean isBookAvailable(BookInfos bookInfos) {
        if (bookInfos != null) {
            // The book counts as available under any of three conditions: a URMS book with an
            // adeptId, a file that exists on disk, or a sync state that is not local. Only one
            // needs to hold.
            if (bookInfos.getDrm() == DRM.URMS && bookInfos.adeptId != null) return true;
            if (FileChecks.exists(bookInfos.getFile())) return true;
            if (bookInfos.getSynchroState().notLocal()) return true;
        }
        return false;
    }

    private static boolean hasScheme(String scheme, Intent intent) {
        // The comparison is exact and case-sensitive, and an intent without a scheme never
        // matches.
        return intent.getScheme() != null && intent.getScheme().equals(scheme);
    }

    @Override
    public final String toString() {
        return "BookOpenCommand{" +
                "bookUri='" + bookUri + '\'' +
                ", location='" + location + '\'' +
                ", annotationOwnerId=" + annotationOwnerId +
                ", history='" + history + '\'' +
                ", bookInfos=" + bookInfos +
                ", reload=" + reload +
                ", error=" + error +
                ", bookActivityOrigin=" + bookActivityOrigin +
                ", fileNotFoundId=" + fileNotFoundId +
                '}';
    }

}
