package org.readium.sdk.android.launcher.model;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; member names as the callers
 * use them): the reader's display settings.
 */
public final class ViewerSettings {

    /** Text zoom, in percent. */
    public int c = 100;

    /** Text zoom, in percent. */
    public int a() {
        return c;
    }

    /** True when the reader keeps its own settings (never in this stand-in). */
    public boolean b() {
        return false;
    }
}
