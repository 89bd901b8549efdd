/*
 * Base for cloud API responses: the constructor parses the JSON payload and calls the overridable
 * parseBody, which reads any "errors" array into ApiError objects. A null or unparseable payload
 * adds one generic error instead. resolveError maps the first error to a CloudAPIError, or uses
 * defaultError, which subclasses override. Subclasses extend parseBody and call super first, so
 * errors are in place before they read their own fields.
 */
package com.ixrovel.sync.responses;

import android.util.Log;

import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;
import com.ixrovel.json.JSONException;
import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.util.StringResolver;

import java.util.ArrayList;
import java.util.List;

public class CloudApiResponse {

    public final List<ApiError> errors;

    private final String payload;
    protected final StringResolver resources;

    public CloudApiResponse(StringResolver resources) {
        // "{}" parses with no errors array, so a response built this way has no errors.
        this("{}", resources);
    }

    public CloudApiResponse(String payload, StringResolver resources) {
        this.payload = payload;
        this.resources = resources;
        errors = new ArrayList<>();

        if (payload != null) {
            try {
                JsonObject body = new JsonObject(payload);
                // This runs inside the constructor, before any subclass field initializer, so
                // subclass fields set in parseBody must have no initializer or they would be
                // reset; resources is assigned above because parseBody needs it.
                parseBody(body);
                // Returning here keeps the generic error below out of a successful parse.
                return;
            } catch (JSONException e) {
                Log.e("CloudAPIResponse", "jsonPayload: " + payload, e);
            }
        }

        // Reached only when payload is null or constructing the JsonObject throws JSONException.
        errors.add(ApiError.genericError(resources));
    }

    public final boolean hasErrors() {
        return errors.size() > 0;
    }

    public final ApiError firstError() {
        return hasErrors() ? errors.get(0) : null;
    }

    /**
     * Returns the error of the first parsed error, or the default error if there is none.
     */
    public final CloudAPIError resolveError() {
        CloudAPIError error;
        ApiError firstError = firstError();
        if (firstError != null) {
            error = firstError.toCloudAPIError();
        } else {
            error = defaultError();
        }
        return error;
    }

    protected CloudAPIError defaultError() {
        return CloudAPIError.NO_ERROR;
    }

    @Override
    public String toString() {
        // Returns the raw payload text, which may be null.
        return payload;
    }

    /**
     * Parse body of the JSON response. Errors are treated here
     */
    public void parseBody(JsonObject body) {
        JsonArray jsonErrors = body.optJsonArray("errors");
        if (jsonErrors != null) {
            try {
                ApiErrorConverter converter = new ApiErrorConverter(resources);
                // A JSONException on any element ends the loop: errors read so far are kept, the
                // rest are dropped, and the exception is only logged.
                for (int i = 0; i < jsonErrors.values.size(); i++) {
                    JsonObject jsonObject = jsonErrors.getJsonObject(i);
                    ApiError apiError = converter.fromJson(jsonObject);
                    errors.add(apiError);
                }
            } catch (JSONException e) {
                Log.e("CloudAPIResponse", "" + e.getMessage(), e);
            }
        }
    }
}
