package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services (not served by any registry): why a connection failed.
 */
public final class ConnectionResult {
    /** Google Play services are not on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
