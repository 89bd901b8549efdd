/*
 * Lists the cloud's error kinds, each pairing the server's unique code with the dialog lifecycle
 * the app uses for it, and looks kinds up by code.
 */
package com.ixrovel.sync;

import com.ixrovel.cloud.services.DialogLifecyle;

/**
 * The cloud's error kinds, by the "uniqueCode" the server sends with each error. NO_ERROR and
 * STATUS_VALID are the two successful outcomes.
 */
public enum CloudAPIError {
    NO_ERROR(0, DialogLifecyle.NONE),
    STATUS_VALID(1, DialogLifecyle.NONE),
    UNKNOWN_ERROR(-1, DialogLifecyle.ERROR),
    ERROR_INCORRECT_CREDENTIALS(1001, DialogLifecyle.FINISH),
    ERROR_NO_SUBSCRIPTION(1002, DialogLifecyle.FINISH),
    ERROR_NO_ACTIVE_SUBSCRIPTION(1003, DialogLifecyle.FINISH),
    FAILED_TOO_MANY_DEVICES(1004, DialogLifecyle.FINISH),
    TOO_MANY_BOOKS(1005, DialogLifecyle.TOAST),
    TOO_MANY_ANNOTATIONS(1006, DialogLifecyle.TOAST),
    API_PROTOCOL_NEEDED(1007, DialogLifecyle.FINISH),
    API_PROTOCOL_SUGGESTED(1008, DialogLifecyle.FINISH);

    public final int uniqueCode;
    public final DialogLifecyle dialogLifecycle;

    CloudAPIError(int uniqueCode, DialogLifecyle dialogLifecycle) {
        this.uniqueCode = uniqueCode;
        this.dialogLifecycle = dialogLifecycle;
    }

    /**
     * @return the error of the code, UNKNOWN_ERROR for a code the app doesn't know
     */
    public static CloudAPIError findByUniqueCode(int uniqueCode) {
        // Linear scan over all constants; e.g. 1005 gives TOO_MANY_BOOKS and 9999 gives
        // UNKNOWN_ERROR, whose code is -1.
        for (CloudAPIError error : values()) {
            if (error.uniqueCode == uniqueCode) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }

    public boolean isSuccess() {
        // Only codes 0 and 1 count as success; UNKNOWN_ERROR and every code from 1001 up are
        // failures.
        return this == NO_ERROR || this == STATUS_VALID;
    }
}
