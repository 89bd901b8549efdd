/*
 * Immutable pair of a download URL and the md5 string of its file, as listed by
 * PartnerStrategy.DownloadBooks.loadAll.
 */
package com.ixrovel.android.partners;

/**
 * A book the partner store offers for download: its link and the md5 of its file.
 */
public final class DownloadBook {
    public final String url;
    public final String md5;

    public DownloadBook(final String url, final String md5) {
        this.url = url;
        this.md5 = md5;
    }
}
