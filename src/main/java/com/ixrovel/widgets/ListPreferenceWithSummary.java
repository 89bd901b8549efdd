/*
 * Shows the chosen entry's label as the summary, and falls back to the declared summary when the
 * value matches no entry.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose summary is the entry chosen.
 */
public class ListPreferenceWithSummary extends ListPreference {

    public ListPreferenceWithSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // getEntry looks up the label for the value just stored, so super.setValue must run first.
        setSummary(getEntry());
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        return entry != null ? entry : super.getSummary();
    }
}
