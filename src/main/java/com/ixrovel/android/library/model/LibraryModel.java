/*
 * getInstance always returns the one shared anonymous implementation, APP.
 */
package com.ixrovel.android.library.model;

/**
 * A holder of the library the sync checks work on (a library screen, the reader).
 */
public interface LibraryModel {
    /** The app-wide library model, when no screen is at hand. */
    LibraryModel APP = new LibraryModel() {
    };

    static LibraryModel getInstance() {
        return APP;
    }
}
