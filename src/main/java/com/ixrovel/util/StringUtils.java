package com.ixrovel.util;

import java.io.File;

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

    /**
     * @return the text cut to at most maxLength characters; null stays null
     */
    public static String truncate(String text, int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /**
     * @return true when the file is not null and exists
     */
    public static boolean exists(File file) {
        return file != null && file.exists();
    }
}
