/*
 * Holds one shared static map, which stays null until some caller assigns it.
 */
package com.ixrovel.android.utils;

import android.graphics.Typeface;

import java.util.Map;

/**
 * Typefaces already loaded from font files, by file; the font list fills it on first use.
 */
public final class TypefaceCache {
    public static Map<String, Typeface> typefaces;

    private TypefaceCache() {
    }
}
