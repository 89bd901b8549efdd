/*
 * Bridges this package's JsonObject and JsonArray with org.json. parse tokenises text with
 * org.json and converts the tree recursively with fromOrg, while toString goes the other way
 * through toOrg. The typed readers cast, toInt and toBoolean back the get and opt methods of
 * JsonObject and JsonArray, and raise JSONException with the key in the message. isNull treats
 * both Java null and org.json's NULL sentinel as absent. Converted containers share no state with
 * the org.json ones, since the package-private map and values fields are filled directly.
 */
package com.ixrovel.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Moves values between this package's JSON types and org.json's, which parse and print the text.
 */
final class Json {

    private Json() {
    }

    /**
     * @return the value with each org.json object or array turned into a JsonObject or JsonArray
     */
    static Object fromOrg(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JsonObject result = new JsonObject();
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                String name = names.next();
                // opt, not get, so a member that is null in the text is kept as the sentinel
                // instead of throwing; entries go into the map in the order keys() yields them.
                result.map.put(name, fromOrg(object.opt(name)));
            }
            return result;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JsonArray result = new JsonArray();
            for (int i = 0; i < array.length(); i++) {
                result.values.add(fromOrg(array.opt(i)));
            }
            return result;
        }
        // Strings, numbers, booleans and org.json's NULL pass through unchanged, so a JSON null
        // stays as that sentinel inside this package's containers.
        return value;
    }

    /**
     * @return the value with each JsonObject or JsonArray turned into an org.json object or array
     */
    static Object toOrg(Object value) {
        try {
            if (value instanceof JsonObject) {
                JSONObject result = new JSONObject();
                for (Map.Entry<String, Object> entry : ((JsonObject) value).map.entrySet()) {
                    result.put(entry.getKey(), toOrg(entry.getValue()));
                }
                return result;
            }
            if (value instanceof JsonArray) {
                JSONArray result = new JSONArray();
                for (Object element : ((JsonArray) value).values) {
                    result.put(toOrg(element));
                }
                return result;
            }
        } catch (org.json.JSONException e) {
            // A put that org.json refuses surfaces as an unchecked exception, so toString need not
            // declare one.
            throw new IllegalStateException(e);
        }
        return value;
    }

    static Object parse(String json) throws JSONException {
        try {
            // nextValue reads a single value, so text after it is ignored; a bare string or number
            // parses too, and the constructors reject those through cast.
            return fromOrg(new org.json.JSONTokener(json).nextValue());
        } catch (org.json.JSONException | RuntimeException e) {
            throw new JSONException("Not JSON: " + json, e);
        }
    }

    static <T> T cast(Object value, Class<T> type, Object key) throws JSONException {
        if (!type.isInstance(value)) {
            throw new JSONException("Value at " + key + " is not a " + type.getSimpleName() + ": " + value);
        }
        return type.cast(value);
    }

    static int toInt(Object value, Object key) throws JSONException {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // A numeric string is accepted and truncated toward zero: "3.9" gives 3 and "-2.5"
                // gives -2, just as a Number 3.9 does through intValue.
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
                // reported below
            }
        }
        throw new JSONException("Value at " + key + " is not an int: " + value);
    }

    static boolean toBoolean(Object value, Object key) throws JSONException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the words true and false are accepted, in any case: "TRUE" gives true, while "yes"
        // or 1 throws.
        if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
            return Boolean.parseBoolean((String) value);
        }
        throw new JSONException("Value at " + key + " is not a boolean: " + value);
    }

    static boolean isNull(Object value) {
        // Both count as absent, so a member written as null in the text is treated like a missing
        // one.
        return value == null || value == JSONObject.NULL;
    }
}
