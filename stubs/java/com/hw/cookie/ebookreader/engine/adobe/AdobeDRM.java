package com.hw.cookie.ebookreader.engine.adobe;

/**
 * Stand-in for the DRM side of Adobe's reader SDK (its native library is not served here): the
 * device is not activated and has no Adobe account, and an activation fails as when Adobe's
 * activation servers can't be reached.
 */
public final class AdobeDRM {

    private AdobeDRM() {
    }

    /** Activates the device for a vendor's account; NONE when it worked. */
    public static DRMErrorType activate(String vendorId, String userId, String password) {
        return DRMErrorType.UNKNOWN;
    }

    public static boolean isDeviceActivated() {
        return false;
    }

    /** The id of the account the device is activated with, or null. */
    public static String getAccountId() {
        return null;
    }

    public static String getDeviceId() {
        return null;
    }

    /** The login and password the next fulfilment that asks for them uses. */
    public static void setCredentials(String login, String password) {
    }
}
