/*
 * Wraps a packed integer colour and supplies named constants for common colours. The value is kept
 * exactly as given. The constants use only the low 24 bits, so their top byte is zero.
 */
package com.hw.jpaper;

public final class ArgbColor {
    public static final ArgbColor WHITE      = new ArgbColor(0xffffff);
    public static final ArgbColor LIGHT_GRAY = new ArgbColor(0xc0c0c0);
    public static final ArgbColor GRAY       = new ArgbColor(0x808080);
    public static final ArgbColor DARK_GRAY  = new ArgbColor(0x404040);
    public static final ArgbColor BLACK      = new ArgbColor(0x000000);

    public static final ArgbColor RED        = new ArgbColor(0xff0000);
    public static final ArgbColor PINK       = new ArgbColor(0xffafaf);
    public static final ArgbColor ORANGE     = new ArgbColor(0xffc800);
    public static final ArgbColor YELLOW     = new ArgbColor(0xffff00);
    public static final ArgbColor GREEN      = new ArgbColor(0x00ff00);
    public static final ArgbColor MAGENTA    = new ArgbColor(0xff00ff);
    public static final ArgbColor CYAN       = new ArgbColor(0x00ffff);
    public static final ArgbColor BLUE       = new ArgbColor(0x0000ff);

    /**
     * Packed colour as passed to the constructor; PageSerializer writes it and reads it back as a
     * four-byte int.
     */
    public final int value;

    public ArgbColor(int color) {
        value = color;
    }

    @Override
    public final String toString() {
        // Hex digits are printed without leading zeros, so BLACK prints as the class name followed
        // by [0].
        return getClass().getName() + "[" + Integer.toHexString(value) + "]";
    }
}
