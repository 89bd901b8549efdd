/*
 * Pairs a page's index with its total link count and the link list loaded so far; the list starts
 * empty and is replaced whole by setLinkInfos, so it may hold fewer than linkCount items.
 */
package com.ixrovel.pages;

import com.hw.cookie.ebookreader.model.LinkInfo;

import java.util.ArrayList;
import java.util.List;

/** The links of a page, loaded a part at a time: how many there are and those loaded so far. */
public final class PageLinkInfo {

    public final int pageIndex;
    public final int linkCount;
    private List<LinkInfo> linkInfos = new ArrayList<>();

    public PageLinkInfo(int pageIndex, int linkCount) {
        this.pageIndex = pageIndex;
        this.linkCount = linkCount;
    }

    public List<LinkInfo> getLinkInfos() {
        // Returns the stored list itself, not a copy.
        return linkInfos;
    }

    public void setLinkInfos(List<LinkInfo> linkInfos) {
        this.linkInfos = linkInfos;
    }
}
