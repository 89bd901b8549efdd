/*
 * Finds the table-of-contents entries whose location lies in a given spine item by walking the
 * whole tree from its root.
 */
package com.ixrovel.android.reader.presenters.webview.epub3;

import com.hw.cookie.ebookreader.engine.readium.ReadiumLocation;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.TocItem;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.TocPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents of a book shown in a web view, which also tells the entries of a spine
 * item (the reader script marks them in the page).
 */
public class DefaultEpub3TocPresenter extends TocPresenter {

    public DefaultEpub3TocPresenter(ReaderPresenter presenter) {
        super(presenter);
    }

    /** The entries (at any depth) that lead into the spine item. */
    public final List<TocItem> getSpineItemTocItems(String idref) {
        List<TocItem> items = new ArrayList<>();
        collect(getRoot(), idref, items);
        return items;
    }

    private static void collect(TocItem parent, String idref, List<TocItem> into) {
        for (NavigationItem item : parent.getChildren()) {
            // Each entry's location is parsed into a ReadiumLocation to read its idref. A null
            // idref matches nothing, so the result is empty, although the tree is still walked.
            if (idref != null && idref.equals(new ReadiumLocation(item.getLocation()).idref)) {
                into.add(item);
            }
            // Recursion goes below every entry, matched or not, so a chapter and its sections in
            // the same item are all returned, each parent before its children.
            collect(item, idref, into);
        }
    }
}
