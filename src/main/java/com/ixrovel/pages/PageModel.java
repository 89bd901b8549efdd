package com.ixrovel.pages;

import com.ixrovel.bookmarks.Bookmark2;

/** A page of the open book under the name the bitmap page renderer gives it. */
public class PageModel extends Bookmark2 {

    public PageModel(int index) {
        super(index);
    }
}
