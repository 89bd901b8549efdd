/*
 * Maps DRM error types to string resources and resolves them through a StringResolver. One method
 * gives a generic DRM error title, the other the text for the specific type; both return an empty
 * string when the type has no message id.
 */
package com.ixrovel.android.library.services.readerengines;

import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.StringResolver;

import java.util.EnumMap;
import java.util.Map;

public final class DrmErrorMessages {
    /**
     * NONE is stored with a null id, so get returns null for it just as for a type with no entry.
     */
    private static Map<DRMErrorType, Integer> drmMessages = new EnumMap<DRMErrorType, Integer>(DRMErrorType.class);

    static {
        drmMessages.put(DRMErrorType.NONE, null);
        drmMessages.put(DRMErrorType.MISSING_NET_PROVIDER, R.string.drm_error_missingNetProvider);
        drmMessages.put(DRMErrorType.AUTH_FAILED, R.string.drm_error_authentificationFailed);
        drmMessages.put(DRMErrorType.TOO_MANY_ACTIVATIONS, R.string.drm_error_tooManyActivations);
        drmMessages.put(DRMErrorType.DEVICE_NOT_ACTIVATED, R.string.drm_error_deviceNotActivated);
        drmMessages.put(DRMErrorType.INVALID_ACSM, R.string.drm_error_invalidACSM);
        drmMessages.put(DRMErrorType.ALREADY_FULFILLED_BY_OTHER, R.string.drm_error_alreadyFullfilled);
        drmMessages.put(DRMErrorType.ALREADY_RETURNED, R.string.drm_error_alreadyReturned);
        drmMessages.put(DRMErrorType.FULFILL_REQ_LOGIN_PASSWORD, R.string.drm_error_fulfillLoginPasswordLong);
        drmMessages.put(DRMErrorType.BAD_LOAN_ID, R.string.drm_loan_return_error_loanInvalidOrAlreadyReturned);
        drmMessages.put(DRMErrorType.UNKNOWN, R.string.drm_error_unknown);
        drmMessages.put(DRMErrorType.ADEPT_REQUEST_EXPIRED, R.string.drm_error_request_expired);
        drmMessages.put(DRMErrorType.ERROR_USER_NOT_ACTIVATED, R.string.drm_error_userNotActivated);
    }

    public static String getDrmErrorMessage(StringResolver stringResolver, DRMErrorType drmErrorType) {
        // Every type with an id gets the same generic title; the type only decides whether the
        // title or "" comes back.
        if (drmMessages.get(drmErrorType) == null) {
            return "";
        }

        return stringResolver.getString(R.string.drm_error_DRMError);
    }

    public static String getDrmErrorText(StringResolver stringResolver, DRMErrorType drmErrorType) {
        // For example TOO_MANY_ACTIVATIONS resolves to its own string, while NONE yields "".
        Integer messageId = drmMessages.get(drmErrorType);

        if (messageId == null) {
            return "";
        }

        return stringResolver.getString(messageId);
    }
}
