/*
 * Writes a bitmap to a file as PNG, creating missing parent folders, and logs rather than throws
 * on I/O errors.
 */
package com.ixrovel.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging.core.Logger;

/**
 * Writes bitmaps to files.
 */
public final class BitmapFiles {

    private BitmapFiles() {
    }

    /** Saves the bitmap as PNG, creating the folder if needed; a failure is logged. */
    public static void save(Bitmap bitmap, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            // If the folder still does not exist afterwards, opening the stream fails with an
            // IOException, which is logged below.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error("can't save bitmap to " + file, e);
        }
    }
}
