/*
 * Answers fixed display options; the theme-switch check always returns false.
 */
package com.ixrovel.android.utils;

/**
 * Display choices fixed by the edition.
 */
public final class DisplaySettings {

    private DisplaySettings() {
    }

    /** The light/dark theme switch is offered. */
    public static boolean isThemeSwitchDisabled() {
        return false;
    }
}
