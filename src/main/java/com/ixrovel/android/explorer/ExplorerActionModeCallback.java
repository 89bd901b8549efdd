/*
 * Binds the fragment's action mode to it: creation inflates the menu the fragment names, item
 * clicks go back to the fragment, and the end of the mode, however caused, calls
 * onActionModeFinished.
 */
package com.ixrovel.android.explorer;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The action bar shown while rows of an explorer are selected: the fragment's context menu, whose
 * items go to {@link AbsExplorerFragment#onMenuAction(int)}.
 */
final class ExplorerActionModeCallback implements ActionMode.Callback {
    private final AbsExplorerFragment fragment;

    ExplorerActionModeCallback(AbsExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(fragment.getContextMenuRes(), menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu is left as inflated and never updated afterwards.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = fragment.onMenuAction(item.getItemId());
        // Only a handled item closes the mode, which then runs onDestroyActionMode and resets the
        // selection.
        if (handled) {
            mode.finish();
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.onActionModeFinished();
    }
}
