/*
 * Sorts explorer entries in two tiers: directories before files, then by name with case ignored.
 */
package com.ixrovel.utils;

import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.util.Comparator;

/**
 * Orders file explorer entries: folders first, then by name, case ignored.
 */
public final class EntryComparator implements Comparator<ExplorerEntry> {

    @Override
    public int compare(ExplorerEntry a, ExplorerEntry b) {
        if (a.isDirectory() != b.isDirectory()) {
            // Example: a folder "zeta" comes before a file "Alpha", and between two files "apple"
            // precedes "Banana".
            return a.isDirectory() ? -1 : 1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getName()), String.valueOf(b.getName()));
    }
}
