/*
 * Refreshes a document details screen after cloud events. A sync result first gets the base
 * handling, which flags the library, home or notebook screens for refresh. Then, like any document
 * change, it redraws this activity.
 */
package com.ixrovel.android.library.services.sync;

import com.hw.cookie.document.model.DocumentType;
import com.ixrovel.android.library.activities.DocumentInfosActivity;
import com.ixrovel.sync.SyncResult;

public final class DocumentInfosSyncListener extends SyncListener {
    private final DocumentInfosActivity activity;
    private final DocumentType documentType;

    public DocumentInfosSyncListener(DocumentInfosActivity documentInfosActivity, DocumentType documentType) {
        super(documentInfosActivity);
        this.activity = documentInfosActivity;
        this.documentType = documentType;
    }

    @Override
    public final void onSyncResult(SyncResult syncResult) {
        super.onSyncResult(syncResult);
        this.activity.refreshDisplay();
    }

    @Override
    public final void onDocumentChanged(DocumentType documentType) {
        // The screen refreshes for every changed type; the stored documentType is not compared.
        this.activity.refreshDisplay();
    }
}
