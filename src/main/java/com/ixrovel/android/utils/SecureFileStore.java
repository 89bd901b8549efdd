/*
 * Reads and writes whole small files by name inside the app's private files folder, using Commons
 * IO. Both directions absorb errors: read reports them as null, and write only logs them.
 */
package com.ixrovel.android.utils;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import logging.core.Logger;

/**
 * Small private files (keys, salts) in the app's own storage, out of other apps' reach.
 */
public final class SecureFileStore {

    private SecureFileStore() {
    }

    /** The file's bytes, or null when it doesn't exist or can't be read. */
    public static byte[] read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // Checking first turns a missing file, or a folder with that name, into null with no
        // exception and no log line.
        if (!file.isFile()) {
            return null;
        }
        try {
            return FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            Logger.warn("can't read " + name, e);
            return null;
        }
    }

    /** Writes the bytes; a failure is logged. */
    public static void write(Context context, String name, byte[] data) {
        try {
            FileUtils.writeByteArrayToFile(new File(context.getFilesDir(), name), data);
        } catch (IOException e) {
            Logger.error("can't write " + name, e);
        }
    }
}
