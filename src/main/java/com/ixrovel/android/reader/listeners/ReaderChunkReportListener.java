/*
 * Extends the library sync listener so that, in the reader, each processing-report change first
 * gets the base listener's handling and is then forwarded to the reader activity as a chunk
 * processing report.
 */
package com.ixrovel.android.reader.listeners;

import com.ixrovel.android.cloud.CloudSync;
import com.ixrovel.android.library.services.sync.SyncListener;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.sync.SyncResult;

public final class ReaderChunkReportListener extends SyncListener {
    private final ReaderActivity activity;

    public ReaderChunkReportListener(ReaderActivity activity, CloudSync.Listener listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    public final void onProcessingReportChanged(SyncResult syncResult) {
        super.onProcessingReportChanged(syncResult);
        this.activity.onChunkProcessingReportChanged(syncResult);
    }
}
