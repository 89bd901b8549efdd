/*
 * Tells whether a file exists by delegating to StringUtils.exists; the class keeps no state.
 */
package com.ixrovel.util;

import java.io.File;

/**
 * File tests.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return true when the file is not null and exists
     */
    public static boolean exists(File file) {
        return StringUtils.exists(file);
    }
}
