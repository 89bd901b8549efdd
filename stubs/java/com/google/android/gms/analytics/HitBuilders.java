/*
 * Each builder fills one parameter map of its own; build() returns a copy, so later setters don't
 * alter hits already built.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Google Analytics: builds hits as maps of parameters (which the stand-in tracker
 * sends nowhere).
 */
public final class HitBuilders {
    private HitBuilders() {
    }

    public static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> hit = new HashMap<>();

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static final class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            hit.put("&t", "screenview");
        }
    }

    public static final class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(final String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(final String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(final String label) {
            hit.put("&el", label);
            return this;
        }

        public EventBuilder setValue(final long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }
    }
}
