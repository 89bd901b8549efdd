/*
 * Lists the outcomes of a DRM activation or fulfilment, each with a numeric id and whether it
 * should lead to a sign-in prompt.
 */
package com.hw.cookie.ebookreader.engine.adobe;

/** The errors a DRM activation or fulfilment can end with; NONE when it succeeded. */
public enum DRMErrorType {
    NONE,
    UNKNOWN,
    AUTH_FAILED,
    DEVICE_NOT_ACTIVATED,
    ERROR_USER_NOT_ACTIVATED,
    TOO_MANY_ACTIVATIONS,
    MISSING_NET_PROVIDER,
    INVALID_ACSM,
    ADEPT_REQUEST_EXPIRED,
    ALREADY_FULFILLED_BY_OTHER,
    ALREADY_RETURNED,
    BAD_LOAN_ID,
    FULFILL_REQ_LOGIN_PASSWORD,
    FULFILL_FAILED_COULD_NOT_MOVE_FILE;

    /** The number the error is sent under (NONE's is 0). */
    public final int errorId = ordinal();

    /** Errors that need the user to sign in to the DRM account (or the store) first. */
    public boolean displayLoginDialog() {
        return this == AUTH_FAILED || this == FULFILL_REQ_LOGIN_PASSWORD
                || this == ERROR_USER_NOT_ACTIVATED || this == DEVICE_NOT_ACTIVATED;
    }
}
