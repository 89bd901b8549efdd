/*
 * Builds ARGB colours for highlights by combining a style-dependent alpha with an RGB value, and
 * derives faint background tints.
 */
package com.ixrovel.android.utils;

import com.hw.cookie.ebookreader.model.HighlightStyle;

/**
 * Colours of highlights.
 */
public final class ColorUtils {

    /** Alpha of a highlight drawn over the text. */
    private static final int HIGHLIGHT_ALPHA = 0x66;
    /** Alpha of a list row tinted with a highlight colour. */
    private static final int BACKGROUND_ALPHA = 0x40;

    private ColorUtils() {
    }

    /**
     * The alpha (as a colour with black RGB) a highlight style is drawn with: highlights and the
     * selection are see-through over the text, lines are opaque.
     *
     * @param overText true when drawn over text
     */
    public static int getStyleColor(HighlightStyle style, boolean overText) {
        // A null style is treated like a highlight, so it also gets the see-through alpha over
        // text.
        boolean area = style == null || style == HighlightStyle.STYLE_HIGHLIGHT || style == HighlightStyle.STYLE_SELECTION;
        // A highlight or selection over text gives 0x66000000; any other style, or any style not
        // over text, gives 0xFF000000.
        return (area && overText ? HIGHLIGHT_ALPHA : 0xff) << 24;
    }

    /** The alpha of the first colour with the RGB of the second. */
    public static int combine(int alphaColor, int color) {
        // For example, combine(0x66000000, 0xFFFF0000) gives 0x66FF0000; the second colour's own
        // alpha is dropped.
        return (alphaColor & 0xff000000) | (color & 0x00ffffff);
    }

    /** A light, see-through version of the colour, for backgrounds. */
    public static int toBackgroundColor(int color) {
        // The input's alpha is replaced, so 0xFF00FF00 becomes 0x4000FF00.
        return BACKGROUND_ALPHA << 24 | (color & 0x00ffffff);
    }
}
