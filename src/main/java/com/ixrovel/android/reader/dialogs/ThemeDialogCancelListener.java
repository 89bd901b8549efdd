/*
 * On cancel of the theme dialog, reads and then clears the presenter's useDefaultTheme flag. When
 * the flag was set, the theme built by CssPreferenceManager for the presenter is applied again.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.DialogInterface;

import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.reader.presenters.ThemePresenter;

public final class ThemeDialogCancelListener implements DialogInterface.OnCancelListener {

    private final CssThemeDialog themeDialog;
    private final CssPreferenceManager cssManager;

    @Override
    public final void onCancel(DialogInterface dialog) {
        CssThemeDialog themeDialog2 = themeDialog;
        CssPreferenceManager cssManager2 = cssManager;
        ThemePresenter themePresenter = themeDialog2.presenter;
        boolean useDefaultTheme = themePresenter.useDefaultTheme;
        // The flag is cleared before the check, so it ends up reset whether or not the theme is
        // applied again.
        themePresenter.useDefaultTheme = false;
        if (useDefaultTheme) {
            themeDialog2.presenter.applyTheme(cssManager2.getThemeBuilder(themeDialog2.presenter));
        }
    }

    public ThemeDialogCancelListener(CssThemeDialog cssThemeDialog, CssPreferenceManager cssPreferenceManager) {
        themeDialog = cssThemeDialog;
        cssManager = cssPreferenceManager;
    }
}
