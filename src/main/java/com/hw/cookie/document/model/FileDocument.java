/*
 * A document backed by a file, with its name, folder and size.
 */
package com.hw.cookie.document.model;

import java.io.File;

/**
 * A document backed by a file: the file's name, its folder (also in its encoded form, as stored)
 * and its size.
 */
public abstract class FileDocument extends Document2 implements BookDetails {

    public String filename;

    public String folder;

    /** The folder as the folder metadata stores it (see PathEncoder). */
    public String encodedFolder;

    public long size;

    public long getSize() {
        return size;
    }

    @Override
    public File getFile() {
        // Built anew on each call; a null folder gives a path of the filename alone, and folder
        // "/books" with "a.epub" gives /books/a.epub.
        return new File(folder, filename);
    }
}
