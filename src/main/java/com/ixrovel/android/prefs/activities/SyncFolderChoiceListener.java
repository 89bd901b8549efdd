/*
 * Handles the sync folder dialog opened by chooseSyncFolder, where position 0 means the default
 * folder and any other position opens the custom folder picker.
 */
package com.ixrovel.android.prefs.activities;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.SyncFolderResolver;

final class SyncFolderChoiceListener implements com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter.Callback {
    private final IxrovelSyncPreferenceFragment fragment;
    private final String folderPath;

    @Override
    public final void onMaterialListItemSelected(MaterialDialog dialog, int position, com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem label) {
        IxrovelSyncPreferenceFragment fragment = this.fragment;
        String folderPath = this.folderPath;
        // The default is the library root converted to its stored form and saved under syncFolder.
        // The summary shows the resolved form, matching what onResume displays.
        if (position == 0) {
            String rootFolderPath = Book2.getInstance().getRootFolder();
            String defaultSyncFolder = SyncFolderResolver.getInstance().toStoredPath(rootFolderPath);
            fragment.getPrefs().putString("syncFolder", defaultSyncFolder);
            fragment.syncFolderPreference.setSummary(SyncFolderResolver.getInstance().resolvePath(defaultSyncFolder));
        } else {
            // Opens the picker starting at the currently stored folder, in resolved form.
            fragment.openSelectFolderActivity(folderPath);
        }
        // The dialog is dismissed in both branches.
        dialog.dismiss();
    }

    SyncFolderChoiceListener(IxrovelSyncPreferenceFragment fragment, String folderPath) {
        this.fragment = fragment;
        this.folderPath = folderPath;
    }
}
