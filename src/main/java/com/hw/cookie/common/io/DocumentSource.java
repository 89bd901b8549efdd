/*
 * Wraps a File behind a private constructor, so instances come only from of(); the file reference
 * stays final.
 */
package com.hw.cookie.common.io;

import java.io.File;

/**
 * Where a reader opens a document from.
 */
public final class DocumentSource {

    public final File file;

    private DocumentSource(File file) {
        this.file = file;
    }

    public static DocumentSource of(File file) {
        return new DocumentSource(file);
    }
}
