/*
 * Click handler for the sync folder settings widget. Each tap asks the fragment to start its
 * folder choice flow through chooseSyncFolder.
 */
package com.ixrovel.android.prefs.activities;

import android.view.View;

final class ChooseSyncFolderClickListener implements View.OnClickListener {
    private final IxrovelSyncPreferenceFragment fragment;

    @Override
    public final void onClick(View v) {
        fragment.chooseSyncFolder();
    }

    ChooseSyncFolderClickListener(IxrovelSyncPreferenceFragment fragment) {
        this.fragment = fragment;
    }
}
