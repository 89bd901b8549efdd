/*
 * Produces an Observable of a book's LCP status for its details view. If LcpManager has a cached
 * status, that status is emitted directly. Otherwise the license is opened from the book file, the
 * status is read, and the status document is processed with the DEREGISTER action before the
 * status is wrapped.
 */
package com.ixrovel.android.adapters;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.drm.lcp.LcpLicenses;
import com.ixrovel.drm.lcp.LcpManager;
import com.ixrovel.drm.lcp.LcpStatus;
import com.ixrovel.drm.lcp.status.LcpStatusDocumentAction;
import com.ixrovel.drm.lcp.status.LcpStatusDocumentProcessor;
import com.ixrovel.util.BookInfosObservables;

import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.concurrent.Callable;

import org.readium.sdk.lcp.License;
import io.reactivex.Observable;

public final class LcpDeregisterCallable implements Callable {
    private final BookInfosDetailsView view;
    private final MnoActivity activity;
    private final LcpManager lcpManager;

    public LcpDeregisterCallable(BookInfosDetailsView view, MnoActivity activity, LcpManager lcpManager) {
        this.view = view;
        this.activity = activity;
        this.lcpManager = lcpManager;
    }

    @Override
    public final Object call() {
        BookInfosDetailsView bookInfosDetailsView = this.view;
        MnoActivity mnoActivity = this.activity;
        LcpManager manager = this.lcpManager;
        // A cache hit skips opening the license and all deregistration work.
        LcpStatus status = manager.getCachedStatus(bookInfosDetailsView.bookInfos);
        if (status != null) {
            return Observable.just(status);
        }
        File file = bookInfosDetailsView.bookInfos.getFile();
        License license = LcpLicenses.openLicense(manager.lcpEngine, file);
        // Without a license, no status is read and no processing runs; null is then handed to
        // fromNullable.
        status = license == null ? null : manager.readStatus(file);
        if (license != null) {
            new LcpStatusDocumentProcessor(manager, file, status, manager.statusClient, mnoActivity, LcpStatusDocumentAction.DEREGISTER, (Runnable) Functions::emptyConsumer).process(license);
        }
        // Emits the status read from the file, or passes null to fromNullable when none was
        // available.
        return BookInfosObservables.fromNullable(status);
    }
}
