/*
 * Pairs a volume's root entry with its SdcardType. toString yields the root's path, which is the
 * text the spinner's ArrayAdapter shows for each item.
 */
package com.ixrovel.android.explorer.model;

/**
 * A storage volume the explorers offer: its root folder and its kind.
 */
public final class StorageEntry {
    public final ExplorerEntry entry;
    public final SdcardType sdcardType;

    public StorageEntry(ExplorerEntry entry, SdcardType sdcardType) {
        this.entry = entry;
        this.sdcardType = sdcardType;
    }

    /** The volume's path, as the storage spinner shows it. */
    @Override
    public String toString() {
        return entry.getPath();
    }
}
