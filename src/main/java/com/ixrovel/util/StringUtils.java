package com.ixrovel.util;

public final class StringUtils {

    public static String orEmpty(String string) {
        return orDefault(string, "");
    }

    public static boolean isEmpty(final String str) {
        // True for null as well as for "".
        return (str == null || str.length() == 0);
    }

    public static String orDefault(String string, String defaultValue) {
        return string != null ? string : defaultValue;
    }
}
