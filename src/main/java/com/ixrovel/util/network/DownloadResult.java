/*
 * Carries the outcome of a download: success flag, HTTP status, answer headers and an optional web
 * page address. The factories cover the usual cases with a fresh, mutable header map each time, so
 * callers can add entries.
 */
package com.ixrovel.util.network;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of a download: whether the file was written, the HTTP status and the answer's
 * headers (with "Filename" added: the last segment of the address).
 */
public final class DownloadResult {

    public final boolean success;

    /** The same as {@link #success}. */
    public final boolean successful;

    public final int status;

    public final Map<String, String> headers;

    /** The page to open instead when the address gave a web page rather than a book. */
    public String webPageUrl;

    public DownloadResult(boolean success, int status, Map<String, String> headers) {
        this.success = success;
        this.successful = success;
        this.status = status;
        this.headers = headers;
    }

    public static DownloadResult success() {
        // Status 200 with an empty header map.
        return new DownloadResult(true, 200, new HashMap<String, String>());
    }

    /** Failed without an HTTP status. */
    public static DownloadResult failed() {
        // Status 0 marks a failure where no answer was received.
        return new DownloadResult(false, 0, new HashMap<String, String>());
    }

    /**
     * Same result as failed.
     */
    public static DownloadResult failure() {
        return failed();
    }

    /** Failed with this status. */
    public static DownloadResult ofStatus(int status) {
        return new DownloadResult(false, status, new HashMap<String, String>());
    }

    /**
     * Same result as ofStatus.
     */
    public static DownloadResult withStatus(int status) {
        return ofStatus(status);
    }

    @Override
    public String toString() {
        // Leaves out the headers and the web page address.
        return "DownloadResult{" + success + ", " + status + "}";
    }
}
