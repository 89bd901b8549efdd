/*
 * Global, mutable slot for a DefaultUtilsHook; it stays null until assigned.
 */
package com.ixrovel.util;

import com.ixrovel.utils.DefaultUtilsHook;

/**
 * Holds the utilities hook the app installs at start.
 */
public final class UtilsRegistry {

    public static DefaultUtilsHook hook;

    private UtilsRegistry() {
    }
}
