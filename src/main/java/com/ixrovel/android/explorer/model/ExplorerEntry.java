/*
 * The contract the explorer screens use for local and Dropbox entries alike. Subclasses supply the
 * name, path, type, permissions and navigation. The defaults here derive the absolute path,
 * display name, scan identifier and hidden state from the name and path. The Dropbox and
 * volume-root flags default to false and are overridden where a subclass can answer true.
 */
package com.ixrovel.android.explorer.model;

import android.content.Context;

import java.util.List;

/**
 * A file or folder the explorers show and the scans walk: a file of this device
 * ({@link ExplorerDocumentEntry}) or of the Dropbox account ({@link ExplorerBookEntry}).
 */
public abstract class ExplorerEntry {

    /** The file name, ".." for the parent row. */
    public abstract String getName();

    /** The path the entry is found under. */
    public abstract String getPath();

    /**
     * Defaults to getPath; local files override it with the file's absolute path.
     */
    public String getAbsolutePath() {
        return getPath();
    }

    /** The name shown in the explorer's rows. */
    public String getDisplayName() {
        return getName();
    }

    /** The second line of a file's row (size, date), empty when there is none. */
    public abstract String getDescription(Context context);

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public boolean isHidden() {
        // Dot files count as hidden, but ".." stays visible so the parent row always shows.
        return getName().startsWith(".") && !"..".equals(getName());
    }

    public abstract boolean canRead();

    public abstract boolean canWrite();

    /** The folder holding the entry, or null at the top. */
    public abstract ExplorerEntry getParent();

    /** The entries of a folder (empty when it can't be listed). */
    public abstract List<ExplorerEntry> getChildren();

    /** The entry of that name in this folder (".." is the row leading up). */
    public abstract ExplorerEntry getChild(String name);

    /** What a scan reports it has reached. */
    public String getIdentifier() {
        return getPath();
    }

    public boolean isDropboxEntry() {
        return false;
    }

    /** Whether the entry is the root folder of a storage volume. */
    public boolean isSdcardRoot() {
        return false;
    }

    @Override
    public String toString() {
        // Example: a local entry for /sdcard/a.epub prints ExplorerDocumentEntry{/sdcard/a.epub}.
        return getClass().getSimpleName() + "{" + getPath() + "}";
    }
}
