/*
 * Holds a title and a parent link, forming a tree in which the entry with no parent is the root.
 * Subclasses can re-parent an entry through the protected setter.
 */
package com.hw.cookie.ebookreader.model;

/** An entry of a table of contents: its title and the entry it sits under (none for the root). */
public class TocEntry {

    private final String title;
    /**
     * Not final, so setParentEntry can move the entry after it is built.
     */
    private TocEntry parent;

    public TocEntry(String title, TocEntry parent) {
        this.title = title;
        this.parent = parent;
    }

    public final String getTitle() {
        return title;
    }

    public TocEntry getParent() {
        return parent;
    }

    /**
     * Only code in this package or in subclasses can call it; TocItem exposes it as setParent.
     */
    protected final void setParentEntry(TocEntry parent) {
        this.parent = parent;
    }

    /** The root is the entry above all others; it has no parent. */
    public final boolean isRoot() {
        // A non-null parent means the entry is not the root.
        return parent == null;
    }
}
