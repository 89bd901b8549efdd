package com.ixrovel.utils;

/**
 * The theme of a book shown by the Readium engine.
 */
public class ReadiumThemeBuilder extends ThemeBuilder {
}
