/*
 * Hosts a FolderSelectorFragment in the folder_selector layout and calls
 * setDefaultSdcardOnly(false) on it at every start.
 */
package com.ixrovel.android.explorer;

import android.os.Bundle;

import com.ixrovel.assimil.de.en_uk.german.R;

public class FolderSelectorActivity extends AbsExplorerActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is looked up by its container id after the base onStart, and the call
        // expects it to be present.
        FolderSelectorFragment fragment = (FolderSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.setDefaultSdcardOnly(false);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.folder_selector;
    }

    @Override
    public final int getToolbarContainerId() {
        return com.google.android.gms.R.id.toolbar;
    }

    @Override
    public final String getPageName() {
        return "FolderSelector";
    }
}
