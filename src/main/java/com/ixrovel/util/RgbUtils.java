package com.ixrovel.util;

/**
 * A few RGB utilities.
 *
 * Alpha is stored as the most significant byte, and may be 0.
 */
public final class RgbUtils {

    public static int colorMask;
    public static int alphaShift;

    static {
        alphaShift = 24;
        int alphaMask = 0xff << alphaShift;
        // The mask keeps the low 24 bits, 0x00FFFFFF.
        colorMask = ~alphaMask;
    }

    /**
     * Clears the alpha component, keeping only the color bits.
     */
    public static int stripAlpha(int rgb) {
        return rgb & colorMask;
    }
}
