/*
 * Decides, for a book request, whether the book may be opened. execute makes sure the request
 * holds a book, downloading and importing it first when it can; verifyThenDeliver then checks the
 * licence on RxJava's I/O scheduler and passes the result to the consumer on the main thread. The
 * request is shared state: the download callback stores the new book in it before verification
 * reads it.
 */
package com.ixrovel.drm.lcp;

import android.app.Activity;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.download.DownloadBookTask;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.drm.DrmProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import logging.core.Logger;

/**
 * Checks the LCP licence of the requested book (downloaded and imported first when the request
 * holds no book yet) off the main thread, then gives the consumer the book
 * (licence accepted, or a book without LCP) or null (refused), on the main thread.
 */
public final class LicenseVerificationTask {

    private final BookariApplication application;

    private final BookRequest request;

    public LicenseVerificationTask(BookariApplication application, BookRequest request) {
        this.application = application;
        this.request = request;
    }

    public void execute(final Activity activity, final Consumer<Object> consumer) {
        // Without an ActivityWrapper no download is possible, so a request without a book goes
        // straight to verification and the consumer receives null.
        if (request.bookInfos == null && activity instanceof ActivityWrapper) {
            // A request for a book not in the library yet (an update of the book from its URL):
            // the book is downloaded and imported first, then checked.
            new DownloadBookTask(application, request).download((ActivityWrapper) activity, book -> {
                // Must be stored before verifying, because verify reads the book from the request.
                request.bookInfos = book;
                verifyThenDeliver(activity, consumer);
            });
            return;
        }
        verifyThenDeliver(activity, consumer);
    }

    private void verifyThenDeliver(final Activity activity, final Consumer<Object> consumer) {
        // Moved to the I/O scheduler whatever thread the caller or the download callback is on,
        // because the licence check reads files.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                final BookInfos book = verify();
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exceptions thrown by the consumer are logged, not rethrown, so they
                            // never reach the scheduler.
                            consumer.accept(book);
                        } catch (Exception e) {
                            Logger.error("LicenseVerificationTask on " + activity + ": " + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    private BookInfos verify() {
        BookInfos book = request.bookInfos;
        // A missing book stays null, and a book without LCP passes unchecked.
        if (book == null || book.getDrm() != DRM.LCP) {
            return book;
        }
        DrmProvider provider = application.getDrmManager().getProvider(DRM.LCP);
        // A registered LCP provider that is not an LcpManager, or a licence the library refuses,
        // gives null.
        return provider instanceof LcpManager && LcpLicenses.openLicense(((LcpManager) provider).lcpEngine, book.getFile()) != null ? book : null;
    }
}
