package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Readium SDK (not served by any registry): an entry of the book's table of
 * contents (EPUB 3 navigation document, else the NCX), its target href and its sub-entries.
 */
public final class NavigationPoint {

    private final String title;
    private final String content;
    private final List<NavigationPoint> children = new ArrayList<>();

    public NavigationPoint(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    /** The target, relative to the package document (href with an optional #fragment). */
    public String getContent() {
        return content;
    }

    public List<NavigationPoint> getChildren() {
        return children;
    }
}
