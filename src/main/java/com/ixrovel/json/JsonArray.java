/*
 * A JSON array backed by a public mutable list that Json fills when parsing and reads when
 * printing. Typed reads check the index and the element's type: the get variants throw, the opt
 * variant gives null, and put appends for chaining.
 */
package com.ixrovel.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array. Its elements are in {@link #values}.
 */
public class JsonArray {

    public final List<Object> values = new ArrayList<>();

    public JsonArray() {
    }

    /**
     * Parses a JSON array text.
     */
    public JsonArray(String json) throws JSONException {
        // The parsed root must itself be an array, whose elements are copied into this list; an
        // object text fails with "root" in the message.
        values.addAll(Json.cast(Json.parse(json), JsonArray.class, "root").values);
    }

    /**
     * @throws JSONException when the index is out of range or the element is not an object
     */
    public JsonObject getJsonObject(int index) throws JSONException {
        if (index < 0 || index >= values.size()) {
            throw new JSONException("Index " + index + " out of range [0.." + values.size() + ")");
        }
        return Json.cast(values.get(index), JsonObject.class, index);
    }

    /**
     * This and getObject are aliases of getJsonObject with the same checks.
     */
    public JsonObject getJSONObject(int index) throws JSONException {
        return getJsonObject(index);
    }

    public JsonObject getObject(int index) throws JSONException {
        return getJsonObject(index);
    }

    /**
     * @return the element when it is an object, else null
     */
    public JsonObject optJsonObject(int index) {
        // An out-of-range index such as -1 or size() yields null instead of throwing.
        Object value = index >= 0 && index < values.size() ? values.get(index) : null;
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    /**
     * Adds the value at the end.
     *
     * @return this array
     */
    public JsonArray put(Object value) {
        values.add(value);
        return this;
    }

    /**
     * @return the JSON text of the array
     */
    @Override
    public String toString() {
        return Json.toOrg(this).toString();
    }
}
