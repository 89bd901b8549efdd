package com.hw.cookie.ebookreader.engine.adobe;

/**
 * The DRM side of Adobe's reader SDK: device activation and the account the device is
 * activated with. The work is the SDK's, through its native library.
 */
public final class AdobeDRM {

    private AdobeDRM() {
    }

    /** Activates the device for a vendor's account; NONE when it worked. */
    public static DRMErrorType activate(String vendorId, String userId, String password) {
        return DRMErrorType.values()[nativeActivate(vendorId, userId, password)];
    }

    public static boolean isDeviceActivated() {
        return nativeIsDeviceActivated();
    }

    /** The id of the account the device is activated with, or null. */
    public static String getAccountId() {
        return nativeGetAccountId();
    }

    public static String getDeviceId() {
        return nativeGetDeviceId();
    }

    /** The login and password the next fulfilment that asks for them uses. */
    public static void setCredentials(String login, String password) {
        nativeSetCredentials(login, password);
    }

    private static native int nativeActivate(String vendorId, String userId, String password);

    private static native boolean nativeIsDeviceActivated();

    private static native String nativeGetAccountId();

    private static native String nativeGetDeviceId();

    private static native void nativeSetCredentials(String login, String password);
}
