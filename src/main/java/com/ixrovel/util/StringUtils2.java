package com.ixrovel.util;

import java.io.File;

/**
 * Null-safe tests.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    /**
     * @return true when the file is not null and exists
     */
    public static boolean exists(File file) {
        return file != null && file.exists();
    }
}
