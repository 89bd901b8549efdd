/*
 * Extends a title-and-parent entry with a location, an optional page number, an expanded flag and
 * a list of NavigationItem children. Children are linked both ways: addChild sets the child's
 * parent before storing it. getParent narrows the inherited parent to TocItem.
 */
package com.hw.cookie.ebookreader.model;

import java.util.ArrayList;
import java.util.List;

/** An entry of a book's table of contents with its location, page and sub-entries. */
public class TocItem extends TocEntry {

    private final String location;
    /** The page the entry leads to, negative when unknown. */
    private final double pageNumber;
    /**
     * Returned live by getChildren, so callers that add to it directly skip the parent link that
     * addChild makes.
     */
    private final List<NavigationItem> children = new ArrayList<>();
    private boolean expanded;

    public TocItem(String title, String location, TocItem parent, double pageNumber) {
        super(title, parent);
        this.location = location;
        this.pageNumber = pageNumber;
    }

    @Override
    public TocItem getParent() {
        // The cast holds while the parent is set only through this class's constructor and
        // setParent, which both take a TocItem.
        return (TocItem) super.getParent();
    }

    public final void setParent(TocItem parent) {
        setParentEntry(parent);
    }

    public String getLocation() {
        return location;
    }

    public double getPageNumber() {
        return pageNumber;
    }

    public final boolean hasPageNumber() {
        // 0 counts as a known page; only negative values, such as -1, mean unknown.
        return getPageNumber() >= 0;
    }

    public final List<NavigationItem> getChildren() {
        return children;
    }

    public final int getChildCount() {
        return children.size();
    }

    /** Adds a sub-entry and makes this entry its parent. */
    public final void addChild(NavigationItem child) {
        // A child that already belongs to another item is not removed from that item's list, so it
        // would be listed under both.
        child.setParent(this);
        children.add(child);
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
