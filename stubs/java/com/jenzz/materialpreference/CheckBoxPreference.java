/*
 * Stand-in for the Material Preference library (com.jenzz:materialpreference), which no registry
 * here serves: the plain platform CheckBoxPreference with the library's constructors; no material styling.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
