/*
 * Logout button handler. It reads the fragment's cloudAccountHelper at click time and asks it to
 * show the logout dialog.
 */
package com.ixrovel.android.prefs.activities;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
    private final IxrovelSyncPreferenceFragment fragment;

    @Override
    public final void onClick(View v) {
        fragment.cloudAccountHelper.showLogoutDialog();
    }

    LogoutClickListener(IxrovelSyncPreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
