/*
 * Contract for reacting to a cloud API error, given the error, the wrapped activity and a map of
 * extra parameters.
 */
package com.ixrovel.android.cloud.errors;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.sync.ApiError;

import java.util.Map;

public interface ErrorHandler {
    void handle(ApiError apiError, ActivityWrapper activityWrapper, Map<String, Object> map);
}
