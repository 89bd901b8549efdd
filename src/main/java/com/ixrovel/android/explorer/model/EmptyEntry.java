/*
 * A blank row with no file behind it. Its name and description are empty, every type and
 * permission test is false, and it has no children. Its path and parent come from the root entry
 * passed in, so code that climbs from it lands on that root.
 */
package com.ixrovel.android.explorer.model;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * A blank row of a listing being reloaded: no file, in the explorer's root folder.
 */
public final class EmptyEntry extends ExplorerEntry {
    private final ExplorerEntry root;

    public EmptyEntry(ExplorerEntry root) {
        this.root = root;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getPath() {
        // A null root gives an empty path rather than a null one.
        return root == null ? "" : root.getPath();
    }

    @Override
    public String getDescription(Context context) {
        return "";
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public boolean canRead() {
        return false;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public ExplorerEntry getParent() {
        return root;
    }

    @Override
    public List<ExplorerEntry> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public ExplorerEntry getChild(String name) {
        // Any name returns this same blank row, so walking down from it never leaves it.
        return this;
    }
}
