/*
 * Refreshes a tabbed screen after cloud events, limited to the document type that screen shows.
 * After the base handling, it redraws the screen and fragment when the result includes that type,
 * and updates the nav drawer when anything changed locally or remotely.
 */
package com.ixrovel.android.library.services.sync;

import com.hw.cookie.document.model.DocumentType;
import com.ixrovel.android.library.activities.TabbedActivity;
import com.ixrovel.sync.SyncResult;

public final class TabbedSyncListener extends SyncListener {
    private final TabbedActivity activity;
    private final DocumentType documentType;

    public TabbedSyncListener(TabbedActivity tabbedActivity) {
        super(tabbedActivity);
        this.activity = tabbedActivity;
        // The type is read once at construction, so a later change of tab type is not picked up
        // here.
        this.documentType = tabbedActivity.getDocumentType();
    }

    @Override
    public final void onSyncResult(SyncResult syncResult) {
        super.onSyncResult(syncResult);
        if (syncResult.contains(this.documentType)) {
            this.activity.refreshDisplay();
            this.activity.refreshFragment();
        }
        // The drawer info refreshes after any local or remote change, even for other document
        // types.
        if (syncResult.hasRemoteChanges() || syncResult.hasLocalChanges()) {
            this.activity.refreshNavDrawerInfos();
        }
    }

    @Override
    public final void onDocumentChanged(DocumentType documentType) {
        // Document changes of other types are ignored.
        if (this.documentType == documentType) {
            this.activity.notifyDataSetChanged();
        }
    }
}
