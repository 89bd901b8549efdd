/*
 * Contract for the store source: a home URL, the Partner it stands for, and a DownloadBooks
 * provider that loads the offered books as a list.
 */
package com.ixrovel.android.partners;

import java.util.List;

/**
 * The partner bookstore the app shows in its store tab, with the books it offers for download.
 */
public interface PartnerStrategy {
    String getHomeUrl();

    Partner getPartner();

    DownloadBooks getDownloadBooks();

    /**
     * The books the partner store offers for download.
     */
    interface DownloadBooks {
        List<DownloadBook> loadAll();
    }
}
