package com.ixrovel.android;

/**
 * App-wide features; {@link #current} holds the ones in use.
 */
public class AppFeatures {
    public static AppFeatures current = new AppFeatures();

    public static boolean isEnabled() {
        return true;
    }

    /** Choosing the reader engine per EPUB3 book is off by default. */
    public boolean isReaderEngineChoiceEnabled() {
        return false;
    }
}
