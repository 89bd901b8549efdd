/*
 * Explorer fragment for picking folders: it lists only folders with selection enabled, and its add
 * action stores every selected path through FolderManagerActivity, then finishes the activity. On
 * stop it saves the folder being browsed in a static field. It reuses that folder as the starting
 * model while it is still a directory, otherwise starting at external storage. Opening a file does
 * nothing and the options menu is hidden.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.library.activities.FolderManagerActivity;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public class FolderSelectorFragment extends AbsExplorerFragment {

    /**
     * Static, so it is shared by all instances and outlives any single fragment, and it is reused
     * only while it is still a directory.
     */
    private static ExplorerEntry lastModel;

    @Override
    protected void configureExplorer() {
        super.configureExplorer();

        adapter.setFilter(FileExplorerAdapter.Filetype.Folders);
        adapter.selectionEnabled = true;
    }

    @Override
    protected final boolean onMenuAction(int id) {
        if (id == R.id.add_btn) {
            // Every selected entry is added, and the activity finishes even when nothing was
            // selected.
            for (ExplorerEntry entry : adapter.getSelectedItems()) {
                FolderManagerActivity.addNewPath(entry.getPath());
            }

            activity.finish();
            return true;
        }
        // Returning false leaves all other menu ids unhandled.
        return false;
    }

    @Override
    protected final int getContextMenuRes() {
        return R.menu.menu_folder_selector_context;
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.folder_selector_fragment;
    }

    @Override
    public void onStop() {
        super.onStop();
        lastModel = adapter.currentFolder;
    }

    @Override
    protected ExplorerEntry createModel() {
        return lastModel != null && lastModel.isDirectory() ? lastModel : new ExplorerDocumentEntry(StorageUtils.getExternalStorageDir());
    }

    public void setDefaultSdcardOnly(boolean show) {
        // Passing true hides the storage spinner, while false runs the header setup with both
        // flags set to false.
        if (show) {
            ViewUtils.setGone(explorerHeader.spinner);
        } else {
            explorerHeader.setup(false, false);
        }
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    public void onOpenFile(ExplorerEntry entry) {
    }

	@Override
	public boolean showsOptionsMenu() {
		return false;
	}
}
