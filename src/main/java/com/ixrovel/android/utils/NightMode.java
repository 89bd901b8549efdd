/*
 * Reads night mode state for the menus through DateFormatUtils: whether it is on, and whether
 * automatic mode is set.
 */
package com.ixrovel.android.utils;

/**
 * The reader's night mode as the menus show it.
 */
public final class NightMode {

    private NightMode() {
    }

    public static boolean isActive() {
        return DateFormatUtils.isNightMode();
    }

    /** In automatic mode the user can't switch by hand. */
    public static boolean isForced() {
        return DateFormatUtils.isAutoMode();
    }
}
