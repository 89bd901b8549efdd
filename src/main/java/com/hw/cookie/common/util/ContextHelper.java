/*
 * Gathers static null-tolerant helpers. Many methods are aliases that forward to one
 * implementation, such as equal and matchesCcid to areEqual, or orDefault and firstNonNull to
 * defaultIfNull, so changing the base method changes all of them. Nothing holds state, and the
 * private constructor stops the class from being instantiated.
 */
package com.hw.cookie.common.util;

import android.content.Context;

/**
 * Small null-safe helpers for values: comparing, defaulting and describing them (the descriptions
 * go into crash report maps, which take no null).
 */
public final class ContextHelper {

    private ContextHelper() {
    }

    /**
     * @return true when both are null or a equals b
     */
    public static boolean areEqual(Object a, Object b) {
        // Calls equals on a only when it is non-null, so areEqual(null, "x") is false and
        // areEqual(null, null) is true without a NullPointerException.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean matchesCcid(String ccid, String other) {
        return areEqual(ccid, other);
    }

    /**
     * @return value, or defaultValue when value is null
     */
    public static <T> T defaultIfNull(T value, T defaultValue) {
        // Both arguments are evaluated before the call, so a costly default is computed even when
        // value is non-null.
        return value != null ? value : defaultValue;
    }

    public static <T> T valueOrDefault(T value, T defaultValue) {
        return defaultIfNull(value, defaultValue);
    }

    public static <T> T orDefault(T value, T defaultValue) {
        return defaultIfNull(value, defaultValue);
    }

    public static <T> T firstNonNull(T first, T second) {
        return defaultIfNull(first, second);
    }

    public static String defaultString(String value, String defaultValue) {
        return defaultIfNull(value, defaultValue);
    }

    /**
     * @return the first of the two that is neither null nor empty, else null
     */
    public static String firstNonEmpty(String first, String second) {
        if (first != null && !first.isEmpty()) {
            return first;
        }
        return second != null && !second.isEmpty() ? second : null;
    }

    /**
     * @throws NullPointerException when value is null
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            // Thrown without a message; NullChecks.checkNotNull takes one.
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * @return the value itself
     */
    public static <T> T wrap(T value) {
        return value;
    }

    /**
     * @return true when value equals one of the values (null matches null)
     */
    public static <T> boolean isOneOf(T value, T[] values) {
        // Each candidate goes through areEqual, so a null value finds a null entry; the values
        // array itself must not be null.
        for (T candidate : values) {
            if (areEqual(value, candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the two texts with a space, leaving out an empty one: ("Title", "EPUB") gives
     * "Title EPUB", ("", "EPUB") gives "EPUB".
     */
    public static String join(String first, String second) {
        // join(null, null) returns null, and join("A", null) returns "A" with no trailing space.
        if (first == null || first.isEmpty()) {
            return second;
        }
        return second == null || second.isEmpty() ? first : first + " " + second;
    }

    public static String combine(String first, String second) {
        return join(first, second);
    }

    /**
     * @return the object's text, "null" for null
     */
    public static String describe(Object value) {
        return String.valueOf(value);
    }

    public static String describeIntent(Object intent) {
        return describe(intent);
    }

    public static String toDebugString(Object value) {
        return describe(value);
    }

    public static String nullSafeToString(Object value) {
        return describe(value);
    }

    /**
     * @return the text, or "" for null
     */
    public static String sanitize(String text) {
        return text != null ? text : "";
    }

    /**
     * @return the url without its query string, "" for null
     */
    public static String cleanUrl(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    public static Context getAppContext(Context context) {
        // context must not be null, since its method is called directly.
        return context.getApplicationContext();
    }
}
