/*
 * Converts ApiError objects to and from JSON with the keys code, name, i18nKey and uniqueCode.
 * serialize and deserialize cast and delegate to toJson and fromJson for the JsonConverter
 * interface. Every ApiError read here receives the resolver given to the constructor.
 */
package com.ixrovel.sync.responses;

import android.util.Log;

import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.ApiError;
import com.ixrovel.util.StringResolver;

public final class ApiErrorConverter implements JsonConverter {
    private final StringResolver resources;

    public ApiErrorConverter(StringResolver resources) {
        this.resources = resources;
    }

    /**
     * Represents a {@link ApiError} object as a JSONObject.
     */
    public static JsonObject toJson(ApiError apiError) {
        try {
            return new JsonObject().putInt("code", apiError.code)

                    .put("name", (Object) apiError.name)
                    .put("i18nKey", (Object) apiError.i18nKey)
                    .putInt("uniqueCode", apiError.uniqueCode);
        } catch (JSONException e) {
            // A JSON failure is only logged, so this method and serialize can return null.
            Log.e("ResponseApiErrorJsonConverter", "Error convert ResponseApiError to JSON: " + apiError, e);
        }
        return null;
    }

    /**
     * Build a {@link ApiError} object from a JSONObject.
     */
    public ApiError fromJson(JsonObject source) throws JSONException {
        // code, name and uniqueCode are required and throw JSONException when absent, while
        // i18nKey defaults to an empty string.
        return new ApiError(source.getInt("code"), source.getString("name"), source.optString("i18nKey", ""), source.getInt("uniqueCode"), resources);
    }

    @Override
    public JsonObject serialize(Object object) {
        // Throws ClassCastException for anything that is not an ApiError.
        return toJson((ApiError) object);
    }

    @Override
    public Object deserialize(JsonObject jsonObject) throws JSONException {
        return fromJson(jsonObject);
    }
}
