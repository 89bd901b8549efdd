/*
 * Upgrade button handler that sends the account token through the fragment's static
 * showAccountDialog, using the sync preferences activity.
 */
package com.ixrovel.android.prefs.activities;

import android.view.View;

final class UpgradeClickListener implements View.OnClickListener {
    private final EditIxrovelSyncPreferences activity;

    @Override
    public final void onClick(View v) {
        IxrovelSyncPreferenceFragment.showAccountDialog(activity);
    }

    UpgradeClickListener(EditIxrovelSyncPreferences activity) {
        this.activity = activity;
    }
}
