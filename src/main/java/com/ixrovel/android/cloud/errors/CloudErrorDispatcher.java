/*
 * Routes a cloud API error to a handler chosen by the error's unique code. When the code has no
 * entry, the caller's own handler is used instead. The static table maps the three quota errors to
 * QuotaErrorHandler, bad credentials to IncorrectCredentialsHandler, and both subscription errors
 * to SubscriptionDialog.
 */
package com.ixrovel.android.cloud.errors;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.CloudAPIError;

import java.util.EnumMap;
import java.util.Map;

public final class CloudErrorDispatcher {
    /**
     * Keyed by CloudAPIError and filled once in the static block below; dispatch only reads it.
     */
    private static Map<CloudAPIError, ErrorHandler> handlers = new EnumMap<>(CloudAPIError.class);

    static {
        handlers.put(CloudAPIError.FAILED_TOO_MANY_DEVICES, new QuotaErrorHandler());
        handlers.put(CloudAPIError.TOO_MANY_ANNOTATIONS, new QuotaErrorHandler());
        handlers.put(CloudAPIError.TOO_MANY_BOOKS, new QuotaErrorHandler());
        handlers.put(CloudAPIError.ERROR_INCORRECT_CREDENTIALS, new IncorrectCredentialsHandler());
        handlers.put(CloudAPIError.ERROR_NO_ACTIVE_SUBSCRIPTION, new SubscriptionDialog());
        handlers.put(CloudAPIError.ERROR_NO_SUBSCRIPTION, new SubscriptionDialog());
    }

    public static void dispatch(ErrorHandler errorHandler, ApiError apiError, ActivityWrapper activityWrapper, Map<String, Object> map) {
        ErrorHandler errorHandler2 = null;
        // A null apiError skips the lookup, so the fallback handler receives null. A code matching
        // none of the six mapped keys also goes to the fallback.
        if (apiError != null) {
            errorHandler2 = handlers.get(CloudAPIError.findByUniqueCode(apiError.uniqueCode));
        }
        if (errorHandler2 != null) {
            errorHandler2.handle(apiError, activityWrapper, map);
        } else {
            errorHandler.handle(apiError, activityWrapper, map);
        }
    }
}
