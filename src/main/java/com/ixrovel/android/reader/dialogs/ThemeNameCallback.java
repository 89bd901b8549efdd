/*
 * Receives the name typed into the create-theme input and opens it in the CSS editor through
 * CssThemeDialog.applyTheme. Each '/' is replaced by '-', so "my/theme" becomes "my-theme".
 */
package com.ixrovel.android.reader.dialogs;

import com.ixrovel.android.utils.DialogBuilder.InputCallback;

final class ThemeNameCallback implements InputCallback {

    private final CssThemeDialog themeDialog;

    @Override
    public final void onInput(String name) {
        themeDialog.applyTheme(name.replace('/', '-'));
    }

    ThemeNameCallback(CssThemeDialog cssThemeDialog) {
        themeDialog = cssThemeDialog;
    }
}
