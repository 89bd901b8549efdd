/*
 * A JSON object over a LinkedHashMap that keeps names in insertion order, filled by Json when
 * parsing and read back by Json when printing. Every get goes through the private get, which
 * treats a missing name and a JSON null alike, and the typed conversions come from Json. put
 * removes on null, so a name is never stored with a Java null value.
 */
package com.ixrovel.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: names mapped to strings, numbers, booleans, JsonObjects, JsonArrays or null.
 * The get methods throw when the value is missing or of another type; the opt methods give the
 * fallback then.
 */
public class JsonObject {

    /**
     * Package-private so Json can fill and read it directly during conversion.
     */
    final Map<String, Object> map = new LinkedHashMap<>();

    public JsonObject() {
    }

    /**
     * Parses a JSON object text.
     */
    public JsonObject(String json) throws JSONException {
        // The text must parse to an object; an array text fails through cast with "root" in the
        // message.
        map.putAll(Json.cast(Json.parse(json), JsonObject.class, "root").map);
    }

    private Object get(String name) throws JSONException {
        Object value = map.get(name);
        if (Json.isNull(value)) {
            throw new JSONException("No value for " + name);
        }
        return value;
    }

    public String getString(String name) throws JSONException {
        // Any non-null value is accepted and stringified: a number 5 gives "5" and a nested object
        // gives its JSON text.
        return String.valueOf(get(name));
    }

    public int getInt(String name) throws JSONException {
        return Json.toInt(get(name), name);
    }

    public boolean getBoolean(String name) throws JSONException {
        return Json.toBoolean(get(name), name);
    }

    public JsonObject getJsonObject(String name) throws JSONException {
        return Json.cast(get(name), JsonObject.class, name);
    }

    public JsonArray getJsonArray(String name) throws JSONException {
        return Json.cast(get(name), JsonArray.class, name);
    }

    public JsonArray getJSONArray(String name) throws JSONException {
        return getJsonArray(name);
    }

    public String optString(String name, String fallback) {
        Object value = map.get(name);
        return Json.isNull(value) ? fallback : String.valueOf(value);
    }

    public int optInt(String name, int fallback) {
        try {
            // Unlike optString, this goes through get, so a missing, null or unconvertible value
            // such as "abc" all give the fallback.
            return Json.toInt(get(name), name);
        } catch (JSONException e) {
            return fallback;
        }
    }

    public long optLong(String name, long fallback) {
        Object value = map.get(name);
        // Only real numbers count here: a numeric string such as "12" gives the fallback, unlike
        // in optInt, and 2.7 becomes 2.
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }

    public boolean optBoolean(String name, boolean fallback) {
        try {
            // The strings "true" and "false" convert too; any other value gives the fallback.
            return Json.toBoolean(get(name), name);
        } catch (JSONException e) {
            return fallback;
        }
    }

    /**
     * @return the array of the name, or null when there is none
     */
    public JsonArray optJsonArray(String name) {
        Object value = map.get(name);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public JsonArray optArray(String name) {
        return optJsonArray(name);
    }

    /**
     * Sets the value of the name (null removes it).
     *
     * @return this object
     */
    public JsonObject put(String name, Object value) throws JSONException {
        if (name == null) {
            throw new JSONException("Names must be non-null");
        }
        // Putting null deletes the name, so a later optString returns its fallback.
        if (value == null) {
            map.remove(name);
        } else {
            map.put(name, value);
        }
        return this;
    }

    /**
     * The int and boolean are autoboxed to Integer and Boolean, which Json hands to org.json
     * unchanged when printing.
     */
    public JsonObject putInt(String name, int value) throws JSONException {
        return put(name, value);
    }

    public JsonObject putBoolean(String name, boolean value) throws JSONException {
        return put(name, value);
    }

    /**
     * @return the JSON text of the object
     */
    @Override
    public String toString() {
        return Json.toOrg(this).toString();
    }
}
