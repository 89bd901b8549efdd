/*
 * Exposes ReaderUtils' static methods under another class name.
 */
package com.ixrovel.android.reader;

/** {@link ReaderUtils} under the name the page curl view uses ({@code BackgroundUtils.setBackground}). */
public final class BackgroundUtils extends ReaderUtils {

    /**
     * The constructor is private, so no instance can be made and only the inherited static methods
     * are used.
     */
    private BackgroundUtils() {
    }
}
