/*
 * Handles the three buttons of the theme dialog. Negative asks for a name and opens a new theme in
 * the CSS editor. Neutral opens the selected theme in the editor. Positive makes the selected
 * theme current, applies it through the presenter and dismisses the dialog.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.DialogInterface;

import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class ThemeDialogClickListener implements DialogInterface.OnClickListener {

    private final CssThemeDialog themeDialog;

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        CssThemeDialog themeDialog2 = themeDialog;
        // -2, -3 and -1 are DialogInterface.BUTTON_NEGATIVE, BUTTON_NEUTRAL and BUTTON_POSITIVE.
        if (button == -2) {
            DialogBuilder.showInputDialog(themeDialog2.presenter.getActivityHost(), R.string.theme_create, R.string.theme_name, R.string.create, "", new ThemeNameCallback(themeDialog2));
        } else if (button == -3) {
            // Slashes in the selected name become dashes before editing; for example, "dark/blue"
            // opens "dark-blue". A theme must have been selected first.
            themeDialog2.applyTheme(themeDialog2.cssName.replace('/', '-'));
        } else if (button == -1) {
            String theme = themeDialog2.cssName;
            CssPreferenceManager cssManager = CssPreferenceManager.getInstance();
            // The selection is saved as the current theme before the presenter's theme is rebuilt
            // from it.
            cssManager.setCurrentTheme(theme);
            themeDialog2.presenter.applyTheme(cssManager.getThemeBuilder(themeDialog2.presenter));
            DialogUtils.dismiss(themeDialog2.presenter.getActivityHost(), themeDialog2.dialog);
        }
    }

    public ThemeDialogClickListener(CssThemeDialog cssThemeDialog) {
        themeDialog = cssThemeDialog;
    }
}
