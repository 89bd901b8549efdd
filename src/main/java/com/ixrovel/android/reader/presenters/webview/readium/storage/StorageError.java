/*
 * Each outcome carries a fixed integer, 0 to 4 in declaration order, and that integer is all the
 * scripts receive.
 */
package com.ixrovel.android.reader.presenters.webview.readium.storage;

/** The result of a storage request of the page scripts, as they are told it ({@link #code}). */
public enum StorageError {
    NONE(0),
    FORBIDDEN(1),
    SAVE_FAILED(2),
    DELETE_FAILED(3),
    RECORDING_FAILED(4);

    public final int code;

    StorageError(int code) {
        this.code = code;
    }
}
