/*
 * Returns a locale's display name in the device's default locale, for example "German" for new
 * Locale("de") on an English device.
 */
package com.ixrovel.android.library.util;

import java.util.Locale;

/**
 * The label of a language in a language list: its name in the user's language ("German").
 */
public final class LocaleLabelProvider {
    public static final LocaleLabelProvider INSTANCE = new LocaleLabelProvider();

    private LocaleLabelProvider() {
    }

    public String getLabel(Locale locale) {
        return locale.getDisplayName();
    }
}
