/*
 * Gives access to the file a document is backed by.
 */
package com.hw.cookie.document.model;

import java.io.File;

/**
 * A document read from a file.
 */
public interface BookDetails {

    File getFile();
}
