/*
 * Compares explorer entries by their absolute path strings, in plain case-sensitive String order.
 * Two entries for the same path compare equal, so a sorted set built with this comparator keeps
 * only one of them.
 */
package com.ixrovel.android.library.importing;

import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.util.Comparator;

/**
 * Orders scanned entries by path, so one file found twice (two scanned folders nested) is kept once.
 */
enum ExplorerEntryComparator implements Comparator<ExplorerEntry> {
    INSTANCE;

    @Override
    public int compare(ExplorerEntry a, ExplorerEntry b) {
        return a.getAbsolutePath().compareTo(b.getAbsolutePath());
    }
}
