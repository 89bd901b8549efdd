/*
 * Shows a saved web page as a book. loadBook finds the book by id if it was not given, then
 * display passes the page file's URI to the display. release detaches the display, so later
 * display calls do nothing. book is volatile so that a value set by loadBook on a worker thread is
 * seen by display on the main thread.
 */
package com.ixrovel.android.reader.presenters.webview.webpage;

import android.net.Uri;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.reader.views.webpage.WebPageDisplay;

/**
 * A captured web page read as a book: the book is found (by id, off the main thread), then its
 * saved page is shown in the display's web view.
 */
public final class WebPagePresenter {

    private final BookariApplication application;
    private WebPageDisplay display;
    private final int bookId;
    /** The book shown; null until loaded. */
    public volatile BookInfos book;

    public WebPagePresenter(BookariApplication application, WebPageDisplay display, int bookId) {
        this.application = application;
        this.display = display;
        this.bookId = bookId;
    }

    public WebPagePresenter(BookariApplication application, WebPageDisplay display, BookInfos book) {
        // book.id can be null, and a book without one gives bookId 0; loadBook never looks that id
        // up because book is already set.
        this(application, display, book.id == null ? 0 : book.id);
        this.book = book;
    }

    /** Finds the book and checks its page file is there; false when it can't be shown. */
    public boolean loadBook() {
        if (book == null) {
            book = application.getReaderStore().findById(bookId);
        }
        return book != null && book.getFile() != null && book.getFile().exists();
    }

    /** Shows the book's page. */
    public void display() {
        if (display != null && book != null) {
            display.displayPage(Uri.fromFile(book.getFile()).toString());
        }
    }

    public void release() {
        display = null;
    }
}
