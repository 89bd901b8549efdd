package org.readium.sdk.android.launcher.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Readium SDK launcher (not served by any registry; member names as the callers
 * use them): the reader's pagination event, its open pages and its raw values.
 */
public final class PaginationInfo {

    private final JSONObject json;
    private final String pageProgressionDirection;
    private final boolean rightToLeft;
    private final int spineItemCount;
    private final List<Page> openPages = new ArrayList<>();

    public PaginationInfo(JSONObject json, String pageProgressionDirection, boolean rightToLeft, int spineItemCount) {
        this.json = json;
        this.pageProgressionDirection = pageProgressionDirection;
        this.rightToLeft = rightToLeft;
        this.spineItemCount = spineItemCount;
    }

    public void addOpenPage(Page page) {
        openPages.add(page);
    }

    /** The open pages, left to right. */
    public List<Page> a() {
        return openPages;
    }

    /** A raw value of the event (e.g. "location"), or null. */
    public String b(String key) {
        return json.optString(key, null);
    }
}
