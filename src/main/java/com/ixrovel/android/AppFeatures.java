/*
 * isEnabled is static and fixed to true, while isReaderEngineChoiceEnabled is an instance method
 * read through the replaceable current object.
 */
package com.ixrovel.android;

/**
 * App-wide features; {@link #current} holds the ones in use.
 */
public class AppFeatures {
    public static AppFeatures current = new AppFeatures();

    public static boolean isEnabled() {
        return true;
    }

    /** The details of an EPUB3 book offer the choice of its reader engine, stored on the book. */
    public boolean isReaderEngineChoiceEnabled() {
        return true;
    }
}
