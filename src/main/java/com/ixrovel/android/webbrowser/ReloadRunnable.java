/*
 * Reloads all DownloadBook records from the license manager and replaces the owning client's
 * downloads list with them.
 */
package com.ixrovel.android.webbrowser;

final class ReloadRunnable implements Runnable {
    private final BookWebViewClient owner;

    @Override
    public final void run() {
        owner.downloads = owner.application.licenseManager.getDownloadBooks().loadAll();
    }

    ReloadRunnable(BookWebViewClient owner) {
        this.owner = owner;
    }
}
