/*
 * Compares the partner's offered books with the library by file md5 and starts downloads for the
 * chosen ones. findMissingBooks loads the whole library and the whole offer list, so it belongs
 * off the main thread, and its result can then be passed to launch. Each download runs as its own
 * fulfilment task tied to the activity.
 */
package com.ixrovel.android.library.downloads;

import android.net.Uri;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.explorer.HttpFulfillmentTask;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.partners.DownloadBook;
import com.ixrovel.android.partners.Partner;
import com.ixrovel.bookari.Mimetypes;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the books the partner store offers that are not in the library yet (known by the
 * md5 of their file).
 */
public final class DownloaderLauncher {
    private final Partner partner;
    private final BookInfosLookup books;

    public DownloaderLauncher(Partner partner, BookInfosLookup books) {
        this.partner = partner;
        this.books = books;
    }

    /** The partner's books missing from the library (call it off the main thread). */
    List<DownloadBook> findMissingBooks() {
        List<BookInfos> library = books.getAllBookInfos();
        List<DownloadBook> missing = new ArrayList<>();
        // Every offered book is checked against every library book, so the cost grows as offers ×
        // books.
        for (DownloadBook offered : BookariApplication.getInstance().licenseManager.getDownloadBooks().loadAll()) {
            boolean found = false;
            for (BookInfos book : library) {
                // A blank md5 never matches anything, so such a book is always listed as missing.
                // For example, an offer with md5 "" is always offered for download, even when the
                // library already has its file.
                found |= StringUtils.isNotBlank(offered.md5) && StringUtils.equals(offered.md5, book.md5);
            }
            if (!found) {
                missing.add(offered);
            }
        }
        return missing;
    }

    /** Starts the download (and DRM fulfilment) of each book. */
    public void launch(MnoActivity activity, List<DownloadBook> downloads) {
        for (DownloadBook download : downloads) {
            BookRequest request = BookRequest.create(download.url,
                    Mimetypes.fromFilename(StringUtils.defaultString(Uri.parse(download.url).getLastPathSegment())).mimetype);
            new HttpFulfillmentTask(activity.getApplicationInstance(), request).execute(activity);
        }
    }
}
