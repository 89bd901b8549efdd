/*
 * Maps a stored setting to a background sync interval in milliseconds, accepting either a constant
 * name or its minute count.
 */
package com.ixrovel.cloud.preferences;

import java.util.concurrent.TimeUnit;

/**
 * How often the background sync runs, by the minutes stored in the setting; 0 (NEVER) turns it off.
 */
public enum RefreshFrequency {
    NEVER(0),
    QUARTER_HOUR(15),
    HOUR(60),
    DAY(24 * 60);

    public final long milliseconds;

    RefreshFrequency(int minutes) {
        this.milliseconds = TimeUnit.MINUTES.toMillis(minutes);
    }

    /** The frequency of a stored value (minutes, or a name); HOUR for anything else. */
    public static RefreshFrequency from(String value) {
        for (RefreshFrequency f : values()) {
            // Minutes are recovered from the milliseconds for the comparison, so "15" and
            // "QUARTER_HOUR" both give QUARTER_HOUR, while null or "30" falls through to HOUR.
            if (f.name().equals(value) || String.valueOf(TimeUnit.MILLISECONDS.toMinutes(f.milliseconds)).equals(value)) {
                return f;
            }
        }
        return HOUR;
    }
}
