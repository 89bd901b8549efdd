/*
 * Carries the text of one reader error, set once and never changed.
 */
package com.ixrovel.android.reader.errors;

/**
 * An error of the reader shown to the user as a message dialog.
 */
public final class ReaderError {
    public final String message;

    public ReaderError(String message) {
        this.message = message;
    }
}
