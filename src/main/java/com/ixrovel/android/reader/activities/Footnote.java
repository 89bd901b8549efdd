/*
 * Holds a footnote parsed from JSON. parse reads x, y, title and content, using 0 or "" for absent
 * keys, and returns (-1, -1, "", "") when the text is not valid JSON.
 */
package com.ixrovel.android.reader.activities;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class Footnote {

    final String title;

    final String content;

    private final int positionX;

    private final int positionY;

    private Footnote(int x, int y, String title, String content) {
        this.positionX = x;
        this.positionY = y;
        this.title = title;
        this.content = content;
    }

    static Footnote parse(String value) {
        try {
            JSONObject json = new JSONObject(value);
            return new Footnote(json.optInt("x", 0), json.optInt("y", 0), json.optString("title", ""), json.optString("content", ""));
        } catch (JSONException e) {
            // Concatenating with "" turns a null message into the text "null".
            Log.e("Footnote", "" + e.getMessage(), e);
        }
        return new Footnote(-1, -1, "", "");
    }
}
