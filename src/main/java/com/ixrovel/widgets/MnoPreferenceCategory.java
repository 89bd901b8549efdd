/*
 * Preference category header whose title is shown in capitals through setAllCaps, leaving the
 * stored title text unchanged.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jenzz.materialpreference.PreferenceCategory;

/**
 * A {@link PreferenceCategory} with the text-transform set to uppercase.
 */
public class MnoPreferenceCategory extends PreferenceCategory {
    public MnoPreferenceCategory(final Context context) {
        super(context);
    }

    public MnoPreferenceCategory(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MnoPreferenceCategory(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MnoPreferenceCategory(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(final View view) {
        // The parent binds the title first, so the caps setting is applied to the text view it has
        // just filled.
        super.onBindView(view);
        ((TextView) view.findViewById(android.R.id.title)).setAllCaps(true);
    }
}
