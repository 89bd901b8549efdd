package org.readium.sdk.android.launcher.model;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; member names as the callers
 * use them): an open page, its index within its spine item, the item's page count and position.
 */
public final class Page {

    private final int spineItemPageIndex;
    private final int spineItemPageCount;
    private final String idref;
    private final int spineItemIndex;
    private final int pageIndex;

    public Page(int spineItemPageIndex, int spineItemPageCount, String idref, int spineItemIndex, int pageIndex) {
        this.spineItemPageIndex = spineItemPageIndex;
        this.spineItemPageCount = spineItemPageCount;
        this.idref = idref;
        this.spineItemIndex = spineItemIndex;
        this.pageIndex = pageIndex;
    }

    /** The page's index within its spine item. */
    public int a() {
        return spineItemPageIndex;
    }

    /** The spine item's page count. */
    public int b() {
        return spineItemPageCount;
    }

    /** The spine item's idref. */
    public String c() {
        return idref;
    }

    /** The spine item's index in the spine. */
    public int d() {
        return spineItemIndex;
    }

    /** The page's index in the book. */
    public int e() {
        return pageIndex;
    }

    @Override
    public String toString() {
        return "Page{" + idref + " " + spineItemPageIndex + "/" + spineItemPageCount + '}';
    }
}
