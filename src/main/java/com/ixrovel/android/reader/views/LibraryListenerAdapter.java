/*
 * Implements LibraryModel while only holding the reader view passed to its constructor.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.model.LibraryModel;

final class LibraryListenerAdapter implements LibraryModel {

    private final BaseReaderView dialog;

    LibraryListenerAdapter(BaseReaderView dialog) {
        this.dialog = dialog;
    }
}
