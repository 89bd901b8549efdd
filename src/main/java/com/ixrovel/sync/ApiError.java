/*
 * Immutable description of one error from the cloud, mapped to a CloudAPIError through its unique
 * code and to a shown text through a StringResolver.
 */
package com.ixrovel.sync;

import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.services.DialogLifecyle;
import com.ixrovel.util.StringResolver;

/**
 * One error of a cloud answer: its HTTP-like code, its name, the key of its text and its
 * unique code (see {@link CloudAPIError}). The text shown is the app's string for the key, else the
 * name.
 */
public final class ApiError {
    public final int code;
    public final String name;
    public final String i18nKey;
    public final int uniqueCode;
    private final StringResolver resources;

    public ApiError(int code, String name, String i18nKey, int uniqueCode, StringResolver resources) {
        this.code = code;
        this.name = name;
        this.i18nKey = i18nKey;
        this.uniqueCode = uniqueCode;
        this.resources = resources;
    }

    /**
     * The error of an answer that could not be read.
     */
    public static ApiError genericError(StringResolver resources) {
        // Code 500 with UNKNOWN_ERROR's unique code (-1), so toCloudAPIError gives UNKNOWN_ERROR.
        return new ApiError(500, "UNKNOWN_ERROR", "unknown_error", CloudAPIError.UNKNOWN_ERROR.uniqueCode, resources);
    }

    public CloudAPIError toCloudAPIError() {
        // An unknown unique code gives UNKNOWN_ERROR, so the dialog lifecycle below always comes
        // from a real constant.
        return CloudAPIError.findByUniqueCode(uniqueCode);
    }

    public DialogLifecyle getDialogLifecycle() {
        return toCloudAPIError().dialogLifecycle;
    }

    public DialogLifecyle getLifecycle() {
        return getDialogLifecycle();
    }

    /**
     * The text of the error in the app's language.
     */
    public String getMessage() {
        if (resources == null) {
            // Without a resolver only the name is available, and it may be null.
            return name;
        }
        // A null or empty key skips the lookup. null is passed as lookup's second argument, and a
        // null result falls through to the name, then to the app's unknown_error string.
        String text = i18nKey == null || i18nKey.isEmpty() ? null : resources.lookup(i18nKey, null);
        return text != null ? text : (name != null ? name : resources.getString(R.string.unknown_error));
    }

    public String getErrorMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        return "ApiError[" + code + ", " + name + ", " + i18nKey + ", " + uniqueCode + "]";
    }
}
