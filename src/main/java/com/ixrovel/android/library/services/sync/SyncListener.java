/*
 * Relays cloud login and sync events to a library activity. The listener owns a CloudLoginManager
 * that reports back to it. Sync results raise static refresh flags on the notebook, library and
 * home screens. Progress goes to the activity, and errors show a toast and then refresh.
 * Subclasses override onSyncResult and onDocumentChanged to refresh their own screen.
 */
package com.ixrovel.android.library.services.sync;

import android.widget.Toast;

import com.hw.cookie.document.model.DocumentType;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.Tip;
import com.ixrovel.android.cloud.CloudLoginManager;
import com.ixrovel.android.cloud.CloudSession;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.NotebookActivity;
import com.ixrovel.android.popups.TipsManager;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.sync.SyncResult;

public class SyncListener implements CloudLoginManager.LoginListener {
    private final MnoActivity activity;
    public CloudLoginManager cloudLoginManager;

    public SyncListener(MnoActivity mnoActivity) {
        // By default the session counts as finished once the activity is finishing.
        this(mnoActivity, mnoActivity::isFinishing);
    }

    public SyncListener(MnoActivity mnoActivity, CloudSession.FinishCallback finishCallback) {
        this.activity = mnoActivity;
        // The login manager gets this listener, so its callbacks arrive in the methods below.
        this.cloudLoginManager = new CloudLoginManager(mnoActivity, mnoActivity.getLibraryComponent(), this, finishCallback);
    }

    @Override
    public final void onSyncDone() {
        this.activity.flushCoversIfNeeded();
    }

    @Override
    public void onSyncResult(SyncResult syncResult) {
        // Annotation changes flag the notebook for refresh, and book changes flag both the library
        // and home screens.
        if (syncResult.contains(DocumentType.ANNOTATION)) {
            NotebookActivity.notifyMustRefresh();
        }
        if (syncResult.contains(DocumentType.BOOK)) {
            LibraryActivity.notifyMustRefresh();
            HomeActivity.notifyMustRefresh();
        }
    }

    @Override
    public final void onGlobalProgress(double d, boolean z) {
        this.activity.notifyGlobalProgress(d, z);
    }

    @Override
    public final void onSyncError() {
        Toast.makeText(this.activity, R.string.sync_error, Toast.LENGTH_LONG).show();
        // After the toast, covers are flushed when the library feature is on; otherwise the whole
        // display refreshes.
        if (FeatureFlags.coreFeatures.isLibraryEnabled()) {
            this.activity.flushCoversIfNeeded();
        } else {
            this.activity.refreshDisplay();
        }
    }

    @Override
    public void onDocumentChanged(DocumentType documentType) {
    }

    /** A report of the documents processed so far in a sync (for the reader). */
    public void onProcessingReportChanged(SyncResult syncResult) {
    }

    @Override
    public final void showSyncTip() {
        new TipsManager(this.activity, this.activity.getSharedPreferences()).showTip(Tip.CLOUD_USING_SYNC, null);
    }
}
