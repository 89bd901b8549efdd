/*
 * Builds a one-row dialog of color swatches, with the current color first and then each palette
 * color that differs from it. Tapping a swatch closes the dialog and gives the callback the full
 * ARGB color and whether it is opaque. toColor reads a color back from a view tag.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Picks a highlight color among the reader's highlight colors (the current one first); the
 * callback gets the color picked.
 */
public final class HighlightColorPicker {

    /** Told of the color picked. */
    public interface ColorPickCallback {
        /**
         * @param color the color (ARGB)
         * @param opaque whether the color has no transparency
         */
        void onColorPicked(int color, boolean opaque);
    }

    /**
     * Color resource ids, resolved to ARGB values each time the dialog is shown.
     */
    private static final int[] COLORS = {R.color.defaultHighlightColor, R.color.highlightColorGreen,
            R.color.highlightColorBlue, R.color.highlightColorPink, R.color.highlightColorOrange};

    private final ActivityWrapper host;
    private final int currentColor;
    private final ColorPickCallback callback;

    /**
     * @param anchor the view the picker is opened from
     */
    public HighlightColorPicker(ActivityWrapper host, int currentColor, View anchor, ColorPickCallback callback) {
        this.host = host;
        this.currentColor = currentColor;
        this.callback = callback;
    }

    /** @return the color a view's tag holds (an Integer, or a "#RRGGBB"-like text); 0 for none */
    public static int toColor(Object tag) {
        if (tag instanceof Integer) {
            return (Integer) tag;
        }
        if (tag instanceof String) {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and color names; text it cannot
            // parse throws IllegalArgumentException.
            return Color.parseColor((String) tag);
        }
        return 0;
    }

    public void show() {
        Context context = host.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Each swatch is a 48dp square with a 6dp margin on every side.
        int size = DisplayUtils.dipToPx(context, 48);
        int margin = DisplayUtils.dipToPx(context, 6);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(row).create();
        // The current color always comes first, even when it is not one of the palette colors.
        addSwatch(row, dialog, currentColor, size, margin);
        for (int colorRes : COLORS) {
            int color = ContextCompat.getColor(context, colorRes);
            // Skips the palette entry equal to the current color so it is not shown twice; the
            // comparison is on the full ARGB value, so a color differing only in alpha appears
            // twice.
            if (color != currentColor) {
                addSwatch(row, dialog, color, size, margin);
            }
        }
        DialogUtils.show(host, dialog, true);
    }

    private void addSwatch(LinearLayout row, final AlertDialog dialog, final int color, int size, int margin) {
        View swatch = new View(row.getContext());
        // Drawn with its alpha forced to opaque, so a see-through highlight color is still
        // visible: 0x80FFFF00 shows as 0xFFFFFF00, while the tag and the callback keep the real
        // alpha.
        swatch.setBackgroundColor(color | 0xff000000);
        swatch.setTag(color);
        swatch.setOnClickListener(v -> {
            dialog.dismiss();
            // The dialog is dismissed before the callback runs.
            callback.onColorPicked(color, Color.alpha(color) == 0xff);
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        row.addView(swatch, params);
    }
}
