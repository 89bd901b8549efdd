/*
 * Adapts the HTTP client's callbacks to the download task: progress goes to the task in bytes, and
 * cancellation is read from the task's flag. The message, status, failure and completion callbacks
 * are left empty.
 */
package com.ixrovel.android.library.services.download;

import com.ixrovel.util.network.MnoHttpClient;

/**
 * Passes the HTTP client's download progress (kB) on to the task; the transfer stops once the task
 * is cancelled.
 */
final class DownloadProgressListener implements MnoHttpClient.ResponseListener {
    private final DownloadBookTask task;

    DownloadProgressListener(DownloadBookTask task) {
        this.task = task;
    }

    /**
     * Kilobytes are multiplied by 1024, so 300 of 1200 kB becomes 307200 of 1228800 bytes; the
     * speed is dropped.
     */
    @Override
    public void onProgress(int totalKb, int receivedKb, int speedKbps) {
        // Through the task's hook (in bytes), which a task for the reader API turns into broadcasts.
        task.publishProgressValues(receivedKb * 1024, totalKb * 1024);
    }

    @Override
    public boolean isCancelled() {
        // The flag is read on every call, so the client sees a cancel at its next check.
        return task.cancelled.get();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onStatus(String statusMessage) {
    }

    @Override
    public void onFailure(String message, String errorCode, String exceptionMessage) {
    }

    @Override
    public void onComplete() {
    }
}
