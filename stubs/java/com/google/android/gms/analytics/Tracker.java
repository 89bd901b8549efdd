package com.google.android.gms.analytics;

import java.util.Map;

/**
 * STAND-IN for Google Analytics: a tracker that sends nothing.
 */
public final class Tracker {
    Tracker() {
    }

    public void setScreenName(final String screenName) {
    }

    public void send(final Map<String, String> hit) {
    }
}
