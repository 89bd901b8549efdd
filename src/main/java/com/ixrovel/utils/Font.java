/*
 * Wraps a font file path. Instances come only from the two factories: one takes a stored
 * preference value, and the other scans the device's font folder.
 */
package com.ixrovel.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A font file the reader can show text in.
 */
public final class Font {

    /**
     * The folder of the device's fonts.
     */
    private static final File SYSTEM_FONTS = new File("/system/fonts");

    public final String path;

    private Font(String path) {
        this.path = path;
    }

    /**
     * @return the font of the file path (a font preference's value), or null for an empty value
     */
    public static Font fromFileName(String fileName) {
        // An empty string counts as no choice, so callers get null rather than a Font with an
        // empty path.
        return fileName == null || fileName.isEmpty() ? null : new Font(fileName);
    }

    /**
     * @return the device's font files whose name starts with the family name (spaces left out,
     * case ignored): "Droid Serif" finds DroidSerif-Regular.ttf, DroidSerif-Bold.ttf, ...
     */
    public static List<Font> findFonts(String family) {
        List<Font> fonts = new ArrayList<>();
        File[] files = SYSTEM_FONTS.listFiles();
        // listFiles gives null when the folder is missing or unreadable, and both cases return the
        // empty list.
        if (family == null || files == null) {
            return fonts;
        }
        // Locale.ENGLISH keeps lower-casing independent of the device language, for example the
        // dotted and dotless i of Turkish.
        String prefix = family.replace(" ", "").toLowerCase(Locale.ENGLISH);
        for (File file : files) {
            if (file.getName().toLowerCase(Locale.ENGLISH).startsWith(prefix)) {
                fonts.add(new Font(file.getPath()));
            }
        }
        return fonts;
    }
}
