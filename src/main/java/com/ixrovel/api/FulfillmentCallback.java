/*
 * Callbacks one API download drives; ProgressBroadCastReceiver maps each broadcast action to one
 * or two of these calls.
 */
package com.ixrovel.api;

import com.hw.cookie.drm.DrmFulfillmentProgress;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;

/**
 * Receives the progress of a book download started through the reader API (relayed by
 * {@link ProgressBroadCastReceiver} from the broadcasts of the download).
 */
public interface FulfillmentCallback {
    void onFulfillmentStarted();

    void onProgress(int currentStep, int totalSteps, DrmFulfillmentProgress drmFulfillmentProgress);

    void onBookFilePath(String bookFilePath);

    void onDownloadSucceeded();

    void onDownloadCancelled();

    void onDownloadFailed(DRMErrorType drmErrorType, String title, String message);

    void onDownloadError();

    /**
     * From an ERROR broadcast it gets, in this order, the BOOK_FILE_PATH, DRM_ERROR_MIMETYPE and
     * DRM_ERROR_MESSAGE extras.
     */
    void showDownloadError(String downloadFrom, String errorTitle, String errorMessage);

    void onDownloadStarted(String uri);

    void showProgressDialog();

    /**
     * Called after a failed PROGRESS_FINISHED only; a successful one ends with
     * onDownloadSucceeded.
     */
    void onDownloadFinished();
}
