/*
 * Click handler that opens the EditPreferences screen, using the reader preferences activity as
 * both context and launcher.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.view.View;

final class OpenEditPreferencesClickListener implements View.OnClickListener {
    private final EditReaderPreferences activity;

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(this.activity, EditPreferences.class));
    }

    OpenEditPreferencesClickListener(EditReaderPreferences activity) {
        this.activity = activity;
    }
}
