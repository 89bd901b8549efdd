package org.readium.sdk.android;

/**
 * Stand-in for the Readium SDK (not served by any registry): an item of the book's reading order
 * (an {@code itemref} of the package document's spine) with its manifest href.
 */
public final class SpineItem {

    private final String idRef;
    private final String href;
    private final String properties;

    SpineItem(String idRef, String href, String properties) {
        this.idRef = idRef;
        this.href = href;
        this.properties = properties;
    }

    public String getIdRef() {
        return idRef;
    }

    /** The href of the item, relative to the base URL the book is served under. */
    public String getHref() {
        return href;
    }

    /** True when the itemref asks for a pre-paginated (fixed) layout. */
    boolean isPrePaginated() {
        return properties != null && properties.contains("rendition:layout-pre-paginated");
    }

    @Override
    public String toString() {
        return "SpineItem{" + idRef + ", " + href + '}';
    }
}
