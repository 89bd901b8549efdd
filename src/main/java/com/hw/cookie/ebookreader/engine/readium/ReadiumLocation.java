/*
 * Reads a Readium position from an annotation's location string into three fields, and toJson
 * writes one back as JSON. A string that is not a JSON object leaves every field null.
 */
package com.hw.cookie.ebookreader.engine.readium;

import com.hw.cookie.ebookreader.model.Annotation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A position in a book read with Readium, as stored in an annotation: a JSON object with the
 * spine item's idref and a CFI or an element id within it.
 */
public final class ReadiumLocation {

    public final String idref;
    public final String cfi;
    public final String elementId;

    public ReadiumLocation(Annotation annotation) {
        this(annotation == null ? null : annotation.location);
    }

    public ReadiumLocation(String location) {
        JSONObject json = parse(location);
        // optString with a null fallback keeps absent keys null rather than empty.
        this.idref = json == null ? null : json.optString("idref", null);
        this.cfi = json == null ? null : json.optString("cfi", null);
        this.elementId = json == null ? null : json.optString("elementId", null);
    }

    /** A location of a spine item and an element of it (null: its start). */
    public static String toJson(String idref, String elementId) {
        try {
            // putOpt skips a null elementId, so the key is absent and the location means the
            // item's start.
            return new JSONObject().put("idref", idref).putOpt("elementId", elementId).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject parse(String location) {
        // A bare CFI beginning "epubcfi" is not parsed here, so its fields stay null and isValid
        // is false.
        if (location == null || !location.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(location);
        } catch (JSONException e) {
            return null;
        }
    }

    /** True when it names a spine item. */
    public boolean isValid() {
        return idref != null && !idref.isEmpty();
    }

    @Override
    public String toString() {
        return "ReadiumLocation{" + idref + ", cfi=" + cfi + ", elementId=" + elementId + '}';
    }
}
