/*
 * Reads back the error extras ActivateDeviceActivity sets. Its TITLE, CODE and MESSAGE keys are
 * the ones the activity writes.
 */
package com.ixrovel.api;

import android.content.Intent;

/**
 * A device activation that failed or was cancelled, as {@link ActivateDeviceActivity} returns it
 * (no data: cancelled, code -1).
 */
public final class ActivationError {
    static final String TITLE = "ERROR_TITLE";
    static final String CODE = "ERROR_CODE";
    static final String MESSAGE = "ERROR_MESSAGE";

    public final String title;
    public final int code;
    public final String message;

    private ActivationError(final String title, final int code, final String message) {
        this.title = title;
        this.code = code;
        this.message = message;
    }

    public static ActivationError fromIntent(final Intent data) {
        if (data == null) {
            // A null data intent is what a finish with no result data gives.
            return new ActivationError("Cancelled", -1, null);
        }
        // A missing CODE extra also reads as -1.
        return new ActivationError(data.getStringExtra(TITLE), data.getIntExtra(CODE, -1), data.getStringExtra(MESSAGE));
    }
}
