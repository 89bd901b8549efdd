/*
 * Handles clicks on acquisition views: buy and subscribe acquisitions open their URL, and any
 * other is turned into a download built from the entry and passed to
 * OpdsDownloader.downloadWithConfirm.
 */
package com.ixrovel.android.opds.actions;

import android.view.View;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.utils.OpdsDownloader;
import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.OpdsEntry;

public final class DownloadClickListener implements View.OnClickListener {

    private final OpdsDownloader downloader;
    private final MnoActivity activity;

    public DownloadClickListener(MnoActivity activity, OpdsDownloader downloader) {
        this.downloader = downloader;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view must carry an EntryTag as its tag, or the cast fails.
        EntryTag tag = (EntryTag) view.getTag();
        OpdsEntry entry = tag.entry;
        Acquisition acqui = tag.acquisition;

        if (acqui.isBuy() || acqui.isSubscribe()) {
            ActivityUtils.openUrl(acqui.url, activity);
        } else {
            downloader
                    .downloadWithConfirm(OpdsDownloader.buildDownloadFromEntry(entry, acqui), activity, activity.getApplicationInstance());
        }
    }
}
