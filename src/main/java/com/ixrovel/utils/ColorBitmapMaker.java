/*
 * Builds a bitmap sized to a view and paints a solid color into it, optionally over a checkerboard
 * and under a grey frame. The density is read once in the constructor and scales the fallback
 * size, the checker squares and the frame width. A maker built for one context therefore keeps
 * those pixel sizes for every bitmap it draws.
 */
package com.ixrovel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws color swatches for color preferences.
 */
public final class ColorBitmapMaker {

    /**
     * Size of a swatch whose view is not laid out yet, in dp.
     */
    private static final int DEFAULT_SIZE_DP = 32;

    private final float density;

    private final boolean bordered;

    /**
     * @param bordered true to draw a thin grey frame around the color
     */
    public ColorBitmapMaker(Context context, boolean bordered) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.bordered = bordered;
    }

    /**
     * @param view     the view the swatch goes in; its size sets the bitmap's
     * @param hasAlpha true to draw a black and white checkerboard under the color, which shows its
     *                 transparency
     * @return a bitmap filled with the color
     */
    public Bitmap createBitmap(View view, int color, boolean hasAlpha) {
        // A view that has not been measured reports 0, so both sides fall back to 32 dp; at
        // density 2 that gives a 64 by 64 pixel bitmap.
        int defaultSize = (int) (DEFAULT_SIZE_DP * density);
        int width = view.getWidth() > 0 ? view.getWidth() : defaultSize;
        int height = view.getHeight() > 0 ? view.getHeight() : defaultSize;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        if (hasAlpha) {
            // At density 2 the squares are 8 px; the max keeps them at least 1 px, so the loop
            // step is never 0 on low densities.
            int square = Math.max(1, (int) (4 * density));
            for (int y = 0; y < height; y += square) {
                for (int x = 0; x < width; x += square) {
                    // The parity of the square's column plus its row alternates the colors, so the
                    // top-left square is white.
                    paint.setColor((x / square + y / square) % 2 == 0 ? Color.WHITE : Color.BLACK);
                    canvas.drawRect(x, y, x + square, y + square, paint);
                }
            }
        }
        // The color is painted over the whole checkerboard, so the squares show through only where
        // the color is translucent.
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
        if (bordered) {
            // The style is switched only after the fill, because the same paint drew the fill and
            // a stroke style there would have left only an outline.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1, density));
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, 0, width - 1, height - 1, paint);
        }
        return bitmap;
    }
}
