/*
 * Static bitmap helpers. loadBitmap decodes a content URI in two passes to pick a power-of-two
 * sample size. The two filters draw the source through a colour matrix into a new ARGB_8888 bitmap
 * of the same size. drawRegion draws only bitmaps that exist and are not recycled. roundWithBorder
 * crops to a centred circle and draws a border ring, always drawing into a new bitmap.
 */
package com.ixrovel.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading, drawing and filtering of bitmaps.
 */
public final class BitmapUtils {

    /**
     * Colour matrix that sets each of R, G and B to 255 minus its value and keeps alpha. For
     * example, red 200 becomes 55 and white becomes black.
     */
    private static final float[] INVERT = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0};

    private BitmapUtils() {
    }

    /**
     * Loads the image, scaled down by a power of two so that neither side exceeds maxSize (as far
     * as halving allows).
     */
    public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into outWidth and outHeight without decoding
        // pixels, which is why the stream is opened a second time below.
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Doubles the sample until both sides fit. For a 4000x3000 image and maxSize 1024, sample
        // 2 gives 2000 wide, still too big, and sample 4 gives 1000x750, so the sample is 4.
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
            sample *= 2;
        }
        // New options drop inJustDecodeBounds, so the second pass decodes the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static Bitmap filter(Bitmap source, ColorMatrix matrix) {
        // The output has the source's size, and the source is drawn at 0,0 with the colour matrix
        // applied.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** A copy with the colours inverted (white page, black text become black page, white text). */
    public static Bitmap invertColors(Context context, Bitmap source) {
        return filter(source, new ColorMatrix(INVERT));
    }

    /** A copy for night reading: grey levels only, inverted. */
    public static Bitmap applyNightFilter(Context context, Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        // postConcat applies the inversion after the desaturation. Colours first become grey and
        // then flip, so light paper becomes dark and dark text becomes light.
        matrix.postConcat(new ColorMatrix(INVERT));
        return filter(source, matrix);
    }

    private static boolean usable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Draws the source part of the bitmap into the destination rectangle.
     *
     * @return false if the bitmap is missing or recycled (nothing drawn)
     */
    public static boolean drawRegion(Canvas canvas, Bitmap bitmap, Rect source, Rect destination, Paint paint) {
        // Checking isRecycled keeps a recycled bitmap away from Canvas, which rejects one with an
        // exception.
        if (!usable(bitmap)) {
            return false;
        }
        canvas.drawBitmap(bitmap, source, destination, paint);
        return true;
    }

    /** Draws the whole bitmap with its top-left corner at (left, top). */
    public static boolean drawRegion(Canvas canvas, Bitmap bitmap, int left, int top, Paint paint) {
        if (!usable(bitmap)) {
            return false;
        }
        canvas.drawBitmap(bitmap, left, top, paint);
        return true;
    }

    /**
     * The image cropped to a centred circle of the given diameter, with a ring of the border
     * colour.
     */
    public static Bitmap roundWithBorder(Bitmap source, int borderColor, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Centre crop: a 300x200 source gives side 200, left 50 and top 0, and that 200x200 square
        // is then scaled to size.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, left, top, side, side), size, size, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        // The stroke is a twentieth of the size but at least one pixel; size 100 gives 5.
        float width = Math.max(1f, size / 20f);
        border.setStrokeWidth(width);
        border.setColor(borderColor);
        // A stroke is centred on its path, so the ring is drawn half a stroke inside the edge to
        // keep the bitmap border from cutting it. For size 100 the radius is 47.5.
        canvas.drawCircle(radius, radius, radius - width / 2, border);
        return result;
    }
}
