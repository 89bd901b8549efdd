package com.seldero.urms.android.model;

/**
 * Stand-in for the URMS SDK's bookmark: the fields {@code Urms} copies into its tasks.
 */
public final class Bookmark {

    private final String ccid;

    private final String content;

    private final String tag;

    private final int type;

    public Bookmark(String ccid, String content, String tag, int type) {
        this.ccid = ccid;
        this.content = content;
        this.tag = tag;
        this.type = type;
    }

    public String getCcid() {
        return ccid;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }
}
