/*
 * Downloads a book from the web browser and first deletes the library copy it replaces. onPrepare
 * queues a BookDeleteTask for the previous BookInfos when one was given. The download and import
 * themselves come from DownloadBookTask, and doImportInBackground returns the parent's imported
 * result unchanged.
 */
package com.ixrovel.android.webbrowser;

import android.net.Uri;

import com.hw.cookie.drm.DRMException;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.BookDeleteTask;
import com.ixrovel.android.library.services.DeleteRequest;
import com.ixrovel.android.library.services.download.DownloadBookTask;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.partners.Partner;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.Pair2;
import com.ixrovel.util.network.DownloadResult;

import java.io.File;
import java.util.Collections;
import java.util.Set;

final class BookDownloadTask extends DownloadBookTask {
    private final Partner partner;
    /**
     * This is the library copy being replaced. It is null when the download is not a duplicate,
     * and then onPrepare deletes nothing.
     */
    private final BookInfos bookInfos;
    private final Uri downloadUri;

    public BookDownloadTask(BookariApplication application, Partner partner, BookRequest request, BookInfos bookInfos, Uri downloadUri) {
        super(application, request);
        this.partner = partner;
        this.bookInfos = bookInfos;
        this.downloadUri = downloadUri;
    }

    @Override
    public final void onPrepare(ActivityWrapper activity) {
        BookInfos existingBook = this.bookInfos;
        if (existingBook != null) {
            Set<BookInfos> ebooksToDelete = Collections.singleton(existingBook);
            // The delete request covers exactly one book. Each section's description is the plural
            // book label chosen by that section's count, so the section holding the book gets the
            // singular form and an empty section gets the form for zero.
            DeleteRequest request = new DeleteRequest<>(ebooksToDelete, application);
            request.syncedSection.description = getBookCountText(request.syncedSection.getCount());
            request.unsyncedSection.description = getBookCountText(request.unsyncedSection.getCount());

            new BookDeleteTask(null, request).execute(activity);
        }
    }

    @Override
    public final BookInfos doImportInBackground(Pair2<File, DownloadResult> fileDownloadResultPair, ActivityWrapper activity) throws DRMException {
        BookInfos bookInfos = super.doImportInBackground(fileDownloadResultPair, activity);
        this.downloadUri.getQuery();
        return bookInfos;
    }

    private String getBookCountText(int len) {
        return application.getResources().getQuantityString(R.plurals.plural_book, len);
    }
}
