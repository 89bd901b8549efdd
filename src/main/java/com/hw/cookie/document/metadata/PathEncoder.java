package com.hw.cookie.document.metadata;

import android.os.Environment;

/**
 * Folder paths as the folder metadata stores them: a path under the device's external storage is
 * kept as "ext://" plus the rest of the path, so it survives a change of mount point.
 */
public final class PathEncoder {

    /** Turns a local path into its stored form. */
    public interface Encoder {
        String encode(String path);
    }

    /** Cleans a path received from the cloud before it is stored. */
    public interface Sanitizer {
        String sanitize(String path);
    }

    public static final String EXTERNAL_PREFIX = "ext://";

    public static final Encoder INSTANCE = new Encoder() {
        @Override
        public String encode(String path) {
            // A null path passes through as null.
            if (path == null) {
                return null;
            }
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!root.endsWith("/")) {
                root += "/";
            }
            return path.startsWith(root) ? EXTERNAL_PREFIX + path.substring(root.length()) : path;
        }
    };

    /** The encoder of folder metadata names (the same rule). */
    public static final Encoder MetadataFolder = INSTANCE;

    private PathEncoder() {
    }
}
