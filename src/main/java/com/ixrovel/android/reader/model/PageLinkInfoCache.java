/*
 * Maps page indices to their link info, with get and put synchronized on the cache. count grows
 * only when put adds an index that had no entry before.
 */
package com.ixrovel.android.reader.model;

import com.ixrovel.pages.PageLinkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The links found on each page, by page index.
 */
public final class PageLinkInfoCache {
    public final Map<Integer, PageLinkInfo> linkInfos = new HashMap<>();
    /** Pages whose links are known. */
    public int count;

    public synchronized PageLinkInfo get(Integer pageIndex) {
        return linkInfos.get(pageIndex);
    }

    public synchronized void put(int pageIndex, PageLinkInfo linkInfo) {
        if (linkInfos.put(pageIndex, linkInfo) == null) {
            count++;
        }
    }
}
