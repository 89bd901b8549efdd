/*
 * Picks between two names; for example choose("", "b.epub") returns "b.epub", and choose(null, "")
 * returns null.
 */
package com.hw.cookie.common.files;

/**
 * Choices between file names.
 */
public final class FileNames {

    private FileNames() {
    }

    /**
     * @return the first name that is neither null nor empty, else null
     */
    public static String choose(String first, String second) {
        if (first != null && !first.isEmpty()) {
            return first;
        }
        return second != null && !second.isEmpty() ? second : null;
    }
}
