/*
 * Mutable settings that the caller fills in before a download starts and that are read while it
 * runs. finish has an empty body, so calling it does nothing in this class.
 */
package com.ixrovel.android.library.services.download;

import android.content.Context;

/**
 * How a download goes on once the book is in the library.
 */
public final class DownloadOptions {
    /** Open the book in the reader once downloaded (else the "downloaded" dialog is shown). */
    public boolean openAfterDownload;
    /** A file already in the library is not imported again: its book is taken. */
    public boolean reuseExisting;
    /** The library's book the download replaces the file of, or null. */
    public Integer bookId;
    private boolean drmMode;

    /** Whether the download only fulfils a DRM licence (a local .acsm / .lcpl file). */
    public void setDrmMode(boolean drmMode) {
        this.drmMode = drmMode;
    }

    /** The download is over (done, failed or given up); nothing is kept open for it. */
    public void finish(Context context) {
    }
}
