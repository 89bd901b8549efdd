package com.ixrovel.utils;

/**
 * The hook the app installs in {@link com.ixrovel.util.UtilsRegistry} at start.
 */
public final class DefaultUtilsHook {
}
