/*
 * Click handler that copies the about screen's information to the clipboard by calling
 * AboutPreferences.copyInfosToClipboard on every tap.
 */
package com.ixrovel.android.prefs.activities;

import android.view.View;

final class AboutPreferencesClickListener implements View.OnClickListener {
    private final AboutPreferences preferences;

    AboutPreferencesClickListener(AboutPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View v) {
        preferences.copyInfosToClipboard();
    }
}
