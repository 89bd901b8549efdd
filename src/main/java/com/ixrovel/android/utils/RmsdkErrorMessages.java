/*
 * Picks the title and message texts for a reader engine error, read through a StringResolver from
 * string resources.
 */
package com.ixrovel.android.utils;

import com.hw.cookie.document.RmsdkErrorType;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.StringResolver;

/**
 * Texts for errors of the reader engine.
 */
public final class RmsdkErrorMessages {

    private RmsdkErrorMessages() {
    }

    /**
     * The title is the same for every error type.
     */
    public static String getTitle(StringResolver strings, RmsdkErrorType error) {
        return strings.getString(R.string.error);
    }

    /** Login errors get their own text; any other error the general one for a book that won't open. */
    public static String getMessage(StringResolver strings, RmsdkErrorType error) {
        // Comparing with == also handles a null error, which falls through to the generic message.
        if (error == RmsdkErrorType.ERROR_REQ_USER_AND_PASSWORD) {
            return strings.getString(R.string.please_enter_login_and_password);
        }
        if (error == RmsdkErrorType.ERROR_INVALID_USER_AND_PASSWORD) {
            return strings.getString(R.string.drm_error_authentificationFailed);
        }
        return strings.getString(R.string.opening_book_error_message);
    }
}
