/*
 * Reuses page bitmaps: obtain takes back a kept bitmap of identical width, height and config or
 * allocates a new one, and release keeps up to six for reuse. Every access to the free list is
 * synchronized, so callers on different threads can lend and return bitmaps.
 */
package com.ixrovel.android.reader.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmaps given back by the page views, lent again for pages of the same size and format, so
 * rendering a page does not allocate a new bitmap each time.
 */
public class BitmapPool {

    /** Bitmaps kept at most; a bitmap given back beyond that is recycled. */
    private static final int MAX_SIZE = 6;
    private final List<Bitmap> free = new ArrayList<>();

    /** A bitmap of that size and format: a free one (cleared), else a new one. */
    public synchronized Bitmap obtain(int width, int height, Bitmap.Config config) {
        for (int i = 0; i < free.size(); i++) {
            Bitmap bitmap = free.get(i);
            // The first exact match wins; bitmaps of any other size or config stay in the list.
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                free.remove(i);
                // Cleared to transparent so the previous page's pixels don't show through.
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /** Gives a bitmap back for later pages. */
    public synchronized void release(Bitmap bitmap) {
        // Null, already recycled or already kept bitmaps are ignored, so releasing a bitmap twice
        // can't add it twice.
        if (bitmap == null || bitmap.isRecycled() || free.contains(bitmap)) {
            return;
        }
        if (free.size() < MAX_SIZE) {
            free.add(bitmap);
        } else {
            bitmap.recycle();
        }
    }

    /** Same as {@link #release(Bitmap)} (the name the Adobe engine uses). */
    public void recycle(Bitmap bitmap) {
        release(bitmap);
    }

    /** Frees all the bitmaps kept. */
    public synchronized void clear() {
        // Recycles only the kept bitmaps; bitmaps currently lent out are left untouched.
        for (Bitmap bitmap : free) {
            bitmap.recycle();
        }
        free.clear();
    }
}
