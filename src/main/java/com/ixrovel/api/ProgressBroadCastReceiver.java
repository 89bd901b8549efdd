/*
 * Turns each com.ixrovel.android.reader.api.* broadcast into calls on every callback in a static
 * list shared by all receiver instances. The action's suffix after the prefix picks the call, and
 * extras give the arguments. setCallback and addListener may be called from anywhere; dispatch
 * walks a snapshot of the list.
 */
package com.ixrovel.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hw.cookie.drm.DrmFulfillmentProgress;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relays the broadcasts of an API download (com.ixrovel.android.reader.api.*, sent by
 * DownloadBookApiTask) to the registered callbacks.
 */
public final class ProgressBroadCastReceiver extends BroadcastReceiver {
    private static final String PREFIX = "com.ixrovel.android.reader.api.";
    /**
     * Static, so it outlives any one receiver. As a copy-on-write list, callbacks changed during
     * dispatch don't break the loop; the changes apply from the next broadcast.
     */
    private static final List<FulfillmentCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Replaces the registered callbacks with this one.
     */
    public static void setCallback(final FulfillmentCallback callback) {
        // Clear then add, so an empty list may be seen for a moment by a dispatch in progress.
        callbacks.clear();
        callbacks.add(callback);
    }

    public static void addListener(final FulfillmentCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Foreign or null actions are ignored before any callback is touched.
        if (action == null || !action.startsWith(PREFIX)) {
            return;
        }
        for (final FulfillmentCallback callback : callbacks) {
            // Each callback gets the same mapping, in registration order; an unknown suffix does
            // nothing.
            switch (action.substring(PREFIX.length())) {
                case "STARTING":
                    callback.onDownloadStarted(intent.getStringExtra("FILE_URI"));
                    break;
                case "FULFILLMENT_STARTING":
                    callback.onFulfillmentStarted();
                    break;
                case "PROGRESS_UPDATED":
                    // A missing PROGRESS_OPERATION reads as -1 and is passed as null; otherwise it
                    // is an ordinal of DrmFulfillmentProgress, e.g. 0 gives its first constant.
                    final int operation = intent.getIntExtra("PROGRESS_OPERATION", -1);
                    callback.onProgress(intent.getIntExtra("PROGRESS_CURRENT", 0), intent.getIntExtra("PROGRESS_TOTAL", 0),
                            operation < 0 ? null : DrmFulfillmentProgress.values()[operation]);
                    break;
                case "PROGRESS_FINISHED":
                    final String path = intent.getStringExtra("BOOK_FILE_PATH");
                    // A path means success: the path is delivered first, then onDownloadSucceeded,
                    // and onDownloadFinished is not called.
                    if (path != null) {
                        callback.onBookFilePath(path);
                        callback.onDownloadSucceeded();
                    } else {
                        final int error = intent.getIntExtra("DRM_ERROR", -1);
                        // Only an in-range ordinal is mapped. A missing extra (-1) or one past the
                        // last constant falls to onDownloadError.
                        if (error >= 0 && error < DRMErrorType.values().length) {
                            callback.onDownloadFailed(DRMErrorType.values()[error], intent.getStringExtra("DRM_ERROR_TITLE"),
                                    intent.getStringExtra("DRM_ERROR_MESSAGE"));
                        } else {
                            callback.onDownloadError();
                        }
                        callback.onDownloadFinished();
                    }
                    break;
                case "CANCEL_FINISHED":
                    callback.onDownloadCancelled();
                    break;
                case "ERROR":
                    // The broadcast's path, mime type and message fill showDownloadError's
                    // downloadFrom, errorTitle and errorMessage, in that order.
                    callback.showDownloadError(intent.getStringExtra("BOOK_FILE_PATH"), intent.getStringExtra("DRM_ERROR_MIMETYPE"),
                            intent.getStringExtra("DRM_ERROR_MESSAGE"));
                    break;
                default:
                    break;
            }
        }
    }
}
