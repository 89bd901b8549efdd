/*
 * Copies the data behind a content URI into a file in the JVM temp folder and returns that file.
 */
package com.ixrovel.android.utils;

import android.content.ContentResolver;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads content: URIs.
 */
public final class ContentUriUtils {

    private ContentUriUtils() {
    }

    /**
     * Copies the content into a file of the same name in the temporary folder (the app's cache)
     * and returns that file.
     */
    public static File getContents(ContentResolver resolver, Uri uri) throws IOException {
        // A URI with no last path segment is saved under the name "content".
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "content";
        }
        // getName keeps only the last part of the name, so a segment that holds slashes cannot
        // place the copy outside the temp folder. An existing file with that name is overwritten.
        File file = new File(System.getProperty("java.io.tmpdir"), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri)) {
            // openInputStream can return null, so that case is turned into an IOException.
            if (in == null) {
                throw new IOException("no content at " + uri);
            }
            FileUtils.copyInputStreamToFile(in, file);
        }
        return file;
    }
}
