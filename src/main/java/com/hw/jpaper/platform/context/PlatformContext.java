/*
 * Holds one publicly writable static reference to a PlatformContext, null until assigned.
 */
package com.hw.jpaper.platform.context;

public final class PlatformContext {
    public static PlatformContext instance;

}
