/*
 * Maps licence data to a known constant by exact, case-sensitive name match, or returns null.
 */
package com.ixrovel.android.license;

/**
 * The licence data messages of the licence server that the app knows; any other message is shown
 * to the user as it came.
 */
public enum LicenceMessages {
    /**
     * A preinstalled application whose licence is not valid.
     */
    INVALID_PREINSTALLED_APPLICATION;

    /**
     * @return the known message named by the licence data, or null when it is none of them
     */
    public static LicenceMessages findFromLMMessage(final String message) {
        // A linear scan instead of valueOf, so an unknown or null message returns null rather than
        // throwing.
        for (final LicenceMessages value : values()) {
            if (value.name().equals(message)) {
                return value;
            }
        }
        return null;
    }
}
