/*
 * Holds the state of a theme chooser. The adapter reports the chosen CSS theme name through
 * setSelectedTheme, and the dialog's click and input listeners read it later. applyTheme opens the
 * CSS editor for a given name and sets flags on the theme presenter. When the edited theme is the
 * current one, a later cancel applies that theme again.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ixrovel.android.library.activities.EditCssActivity;
import com.ixrovel.android.library.ui.adapters.ThemeListAdapter.ThemeSelectionListener;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import org.apache.commons.lang.StringUtils;

public final class CssThemeDialog implements ThemeSelectionListener {
    public String cssName;
    public final ThemePresenter presenter;
    public final Context context;
    /**
     * The positive-button handler dismisses this dialog; the field is assigned outside this class.
     */
    public AlertDialog dialog;

    void applyTheme(String cssName2) {
        Intent intent = new Intent(context, EditCssActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cssName", cssName2);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // The presenter flags are set only after the editor activity has been started.
        presenter.ignoreChanges = true;
        presenter.themeKey = cssName2;
        // This is a sticky OR: once true, the flag stays set until ThemeDialogCancelListener
        // clears it. StringUtils.equals is null-safe, so a null name simply counts as unequal to a
        // non-null current theme.
        presenter.useDefaultTheme = StringUtils.equals(cssName2, CssPreferenceManager.getInstance().getCurrentTheme()) | presenter.useDefaultTheme;
    }

    @Override
    public void setSelectedTheme(String cssName2) {
        cssName = cssName2;
    }

    @Override
    public String getSelectedTheme() {
        return cssName;
    }

    public CssThemeDialog(Context context2, ThemePresenter presenter2) {
        context = context2;
        presenter = presenter2;
    }
}
