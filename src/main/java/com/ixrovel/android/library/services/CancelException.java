/*
 * Extends IOException, so it can leave through any walk step declared to throw IO errors. Its
 * message names the entry and depth reached.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.android.explorer.model.ExplorerEntry;

import java.io.IOException;

/**
 * Thrown by a walk through the entries when the user cancels it, to leave the walk where it is.
 */
public final class CancelException extends IOException {
    public CancelException(ExplorerEntry entry, int depth) {
        super("Cancelled at " + entry + " (depth " + depth + ")");
    }
}
