/*
 * A Bookmark2 for one page index that also carries the page's display elements, set through the
 * public field and read through the final getter.
 */
package com.ixrovel.pages;

import com.hw.cookie.ebookreader.model.DisplayElement;
import com.ixrovel.bookmarks.Bookmark2;

import java.util.List;

/** A page of the open book under the name the bitmap page renderer gives it. */
public class PageModel extends Bookmark2 {

    /** The images on the page (the engine's display elements), loaded when first needed; null before. */
    public List<DisplayElement> displayElements;

    public PageModel(int index) {
        super(index);
    }

    public final List<DisplayElement> getDisplayElements() {
        return displayElements;
    }
}
