/*
 * Holds fixed application defaults: two unset string values, the default folder names, and the
 * dark and light theme choices.
 */
package com.ixrovel.config.defaults;

import com.ixrovel.android.Theme;

/**
 * The Application Defaults.
 */
public final class AppDefaults {
    public static final String dropboxAppKey = null;
    public static final String secondaryDefault = null;

    public static final String[] defaultFolders = new String[] { "assimil-app-home"};

    public static final Theme darkTheme = Theme.DARK;
    public static final Theme lightTheme = Theme.LIGHT;
}
