/*
 * A TOC entry that does not store its page number or location. Both are asked of the Resolver on
 * every call, so the location and -1 handed to NavigationItem are not what these getters return.
 * The native pointer is how the resolver tells which engine entry is meant.
 */
package com.hw.cookie.ebookreader.engine;

import com.hw.cookie.ebookreader.model.NavigationItem;

/**
 * An entry of a book's table of contents held by a native reader engine: its page and location
 * are asked from the engine that made it, through the entry's native pointer.
 */
public class NativeTocItem extends NavigationItem {

    private final Resolver resolver;
    private final int nativePointer;

    public NativeTocItem(String title, String location, Resolver resolver, NativeTocItem parent, int nativePointer) {
        super(title, location, parent, -1);
        this.resolver = resolver;
        this.nativePointer = nativePointer;
    }

    public final int getNativePointer() {
        return nativePointer;
    }

    @Override
    public double getPageNumber() {
        // Every call goes to the resolver; nothing is cached here.
        return resolver.getTocItemPageNumber(this);
    }

    @Override
    public String getLocation() {
        return resolver.getTocItemLocation(this);
    }

    /** The engine that tells where a TOC entry leads. */
    public interface Resolver {

        double getTocItemPageNumber(NativeTocItem tocItem);

        String getTocItemLocation(NativeTocItem tocItem);

        /** Negative, zero or positive as the entry is before, on or after the page. */
        int compareTocItemToPage(NativeTocItem tocItem, int pageNum);
    }
}
