/*
 * Implemented by whoever shows the choice of files once a folder scan ends.
 */
package com.ixrovel.android.library.importing;

import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.util.Collection;

/**
 * Receives the book files a folder scan found.
 */
public interface ImportScanListener {
    void showImportDialog(Collection<ExplorerEntry> found);
}
