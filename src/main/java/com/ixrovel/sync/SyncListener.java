/*
 * Callback interface that the sync code calls for status, progress and errors, and polls through
 * isCancelled to stop a run between documents.
 */
package com.ixrovel.sync;

import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.cloud.services.SyncNotification;

/**
 * Told of a sync run's progress and errors; asked whether the run is cancelled.
 */
public interface SyncListener {
    void notifyProcessing(SynchroType type, float percent);

    void notifySending(SynchroType type, float percent);

    /**
     * As DefaultSubscriptionSync calls it, percent runs from 0 up to, but not including, 1.
     */
    void notifySharedAnnotationsDownload(String bookTitle, String userName, float percent);

    void broadcastDocumentSynchronized(DocumentType documentType, int documentId);

    void notifyFileAction(SyncNotification status, SynchroInfo synchroInfo, String objectToSyncId);

    void notifyTransferProgress(long progress, long max, boolean download);

    void notifyGlobalProgress(double progress);

    void hideGlobalProgress();

    void notifyStatus(SyncNotification status);

    /** An error of the cloud, with the text to show. */
    void onApiError(ApiError apiError, String uiDisplayableErrorMessage);

    /** An error that ends the run, with the message resource to show. */
    void onApiError(int messageId, ApiError apiError);

    /**
     * Checked before each document; true makes the run skip the rest and end with INTERRUPT.
     */
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
