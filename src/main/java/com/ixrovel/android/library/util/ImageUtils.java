/*
 * Static helpers that scale a bitmap to fit a box while keeping its shape, and save a bitmap to a
 * file as PNG.
 */
package com.ixrovel.android.library.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scaling and writing of images (thumbnails of notes).
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The bitmap scaled to fit in width x height, keeping its proportions. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // Taking the smaller ratio makes both sides fit: 400x200 into 100x100 gives min(0.25, 0.5)
        // = 0.25, which is 100x50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Keeps a side from rounding to 0: 1000x1 scaled by 0.1 would otherwise get a height of 0.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Writes the bitmap as a PNG file. */
    public static void writeImage(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; a false return becomes an
            // IOException, and the try block closes the stream either way.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + file);
            }
        }
    }
}
