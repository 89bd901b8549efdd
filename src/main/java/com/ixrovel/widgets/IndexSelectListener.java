/*
 * Records the tapped row of the font dialog into FontListPreference.selectedIndex, where the OK
 * button reads it.
 */
package com.ixrovel.widgets;

import android.content.DialogInterface;

final class IndexSelectListener implements DialogInterface.OnClickListener {
    private final FontListPreference fontPreference;

    IndexSelectListener(FontListPreference fontPreference) {
        this.fontPreference = fontPreference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fontPreference.selectedIndex = which;
    }
}
