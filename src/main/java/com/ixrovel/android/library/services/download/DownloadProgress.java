/*
 * Immutable pair of a value and its maximum whose unit depends on the sender; toString gives, for
 * example, "DownloadProgress{512/2048}" for logs.
 */
package com.ixrovel.android.library.services.download;

/**
 * How far a download (in kB) or a DRM fulfilment (in percent) is.
 */
public final class DownloadProgress {
    public final int value;
    public final int max;

    public DownloadProgress(int value, int max) {
        this.value = value;
        this.max = max;
    }

    @Override
    public String toString() {
        return "DownloadProgress{" + value + "/" + max + "}";
    }
}
