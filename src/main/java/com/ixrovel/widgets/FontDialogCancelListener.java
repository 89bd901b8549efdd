/*
 * Dismisses the font dialog through DialogUtils, tied to the preference's cssActivity, when the
 * user cancels it.
 */
package com.ixrovel.widgets;

import android.content.DialogInterface;

import com.ixrovel.android.utils.DialogUtils;

final class FontDialogCancelListener implements DialogInterface.OnCancelListener {
    private final FontListPreference fontPreference;

    FontDialogCancelListener(FontListPreference fontPreference) {
        this.fontPreference = fontPreference;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        DialogUtils.dismiss(fontPreference.cssActivity, dialog);
    }
}
