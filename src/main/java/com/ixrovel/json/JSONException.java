/*
 * Checked, so callers of parsing and typed reads must handle it; the two-argument form keeps the
 * underlying parser error as its cause.
 */
package com.ixrovel.json;

/**
 * A JSON text that can't be parsed, or a value that is missing or of another type.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
