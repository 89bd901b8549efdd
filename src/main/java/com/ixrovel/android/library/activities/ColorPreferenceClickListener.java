/*
 * On a click of a color preference, opens a highlight color picker seeded with the preference's
 * selected color. The picker gets a listener built from the activity, the preference and the
 * stored string.
 */
package com.ixrovel.android.library.activities;

import android.preference.Preference;

import com.ixrovel.android.library.view.HighlightColorPicker;
import com.ixrovel.widgets.ColorPreference;

final class ColorPreferenceClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    private final EditCssActivity activity;
    private final ColorPreference colorPreference;
    /**
     * Passed through unchanged to the picker's listener.
     */
    private final String colorValue;

    public final boolean onPreferenceClick(Preference preference)
    {
        EditCssActivity editcssactivity = activity;
        ColorPreference colorpreference = colorPreference;
        String s = colorValue;
        (new HighlightColorPicker(editcssactivity, colorpreference.selectedColor, null, new EditCssActivity$1(editcssactivity, colorpreference, s))).show();
        // Returning true marks the click as consumed.
        return true;
    }

    ColorPreferenceClickListener(EditCssActivity editcssactivity, ColorPreference colorpreference, String s)
    {
        activity = editcssactivity;
        colorPreference = colorpreference;
        colorValue = s;
    }
}
