/*
 * Color-picker callback that stores a picked theme color in its color preference. The flag given
 * to the preference is the inverse of the picker's opaque flag.
 */
package com.ixrovel.android.library.activities;

import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.widgets.ColorPreference;

/**
 * The CSS editor's color picked for a theme color: shown and saved by its preference.
 */
final class EditCssActivity$1 implements HighlightColorPicker.ColorPickCallback {
    private final ColorPreference preference;

    /** @param key the preference's key (the preference saves the color under it) */
    EditCssActivity$1(EditCssActivity activity, ColorPreference preference, String key) {
        this.preference = preference;
    }

    @Override
    public void onColorPicked(int color, boolean opaque) {
        preference.setColor(color, !opaque);
    }
}
