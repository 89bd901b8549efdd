/*
 * Maps a folder URI to a file system path: directly for file: URIs, or by splitting a tree
 * document id into a volume and a relative path.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.UnsupportedEncodingException;

/**
 * Turns folder URIs picked through the system's document tree into file paths.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The file path of a folder: a file: URI gives its path; a document tree URI
     * ("primary:Books/x" or "1234-ABCD:Books") gives the path on the internal storage or on that
     * volume under /storage.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String documentId = DocumentsContract.getTreeDocumentId(uri);
        int colon = documentId.indexOf(':');
        // With no colon, the whole id is the volume and the relative part is empty, so "1234-ABCD"
        // maps to /storage/1234-ABCD.
        String volume = colon < 0 ? documentId : documentId.substring(0, colon);
        String relative = colon < 0 ? "" : documentId.substring(colon + 1);
        // "primary:Books/x" becomes the shared storage root plus /Books/x; any other volume id is
        // taken to be mounted under /storage.
        String root = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + volume;
        return relative.isEmpty() ? root : root + "/" + relative;
    }

    /** As {@link #getPath}; declared for callers that treat an undecodable URI apart. */
    public static String toFilePath(Uri uri, Context context) throws UnsupportedEncodingException {
        return getPath(uri, context);
    }
}
