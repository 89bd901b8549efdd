/*
 * Implemented by explorer fragments and handed to the adapter through setCallbacks; NO_OP lets a
 * list run without a host.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.explorer.model.ExplorerEntry;

/**
 * What an explorer's host is told by its list: a folder is being left, a file was tapped, the
 * listing changed.
 */
public interface ExplorerCallbacks {
    /** Callbacks that do nothing, for an explorer without host. */
    ExplorerCallbacks NO_OP = new ExplorerCallbacks() {
        @Override
        public boolean onFolderChanged() {
            // False, the same answer AbsExplorerFragment gives.
            return false;
        }

        @Override
        public void onOpenFile(ExplorerEntry file) {
        }

        @Override
        public void onSelectionChanged() {
        }
    };

    /** The list is about to show another folder. */
    boolean onFolderChanged();

    /**
     * Receives the tapped row's entry; fragments cast it to the entry type their model builds.
     */
    void onOpenFile(ExplorerEntry file);

    /** A new listing is shown. */
    void onSelectionChanged();
}
