/*
 * Reads back the user name and device name of a successful activation.
 */
package com.ixrovel.api;

import android.content.Intent;

/**
 * A device activation that succeeded, as {@link ActivateDeviceActivity} returns it.
 */
public final class ActivationResult {
    static final String DEVICE_NAME = "DEVICE_NAME";

    public final String userName;
    public final String deviceName;

    private ActivationResult(final String userName, final String deviceName) {
        this.userName = userName;
        this.deviceName = deviceName;
    }

    public static ActivationResult fromIntent(final Intent data) {
        // data must not be null: unlike ActivationError, there is no cancelled case here.
        return new ActivationResult(data.getStringExtra(ActivateDeviceActivity.USERNAME), data.getStringExtra(DEVICE_NAME));
    }
}
