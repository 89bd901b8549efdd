/*
 * A mutable row of a stored catalog, read and written field by field. setTitle keeps name equal to
 * title, and getContentHash tells whether a copy from the remote list has changed. getFeedHeader
 * turns the comma-separated exclude keys into the header that feeds opened from the catalog carry.
 */
package com.ixrovel.opds.model;

import com.hw.cookie.synchro.model.SynchroInfo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A saved OPDS catalog (a row of the opds table): a user's catalog, a store, or a gallery shown on
 * the home screen.
 */
public final class OpdsCatalog {

    public Integer id;

    public Integer uuid;

    /** Read by the update of an existing catalog, so never null. */
    public SynchroInfo2 synchroInfo = new SynchroInfo2();

    public String title;

    /** The name shown for a store; set with the title. */
    public String name;

    public String subtitle;

    public String url;

    public String imageUrl;

    /** Comma-separated keys of the entries not to show. */
    public String excludeKeys;

    public int priority;

    /** The store this catalog belongs to, or null. */
    public Integer storeId;

    public boolean hidden;

    public OpdsType type = OpdsType.CATALOG;

    public Date created;

    /** When the catalog was last opened; a new one counts as opened now (the column is NOT NULL). */
    private Date lastAccess = new Date();

    public OpdsCatalog() {
    }

    public OpdsCatalog(String title, String url) {
        setTitle(title);
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Writing title directly leaves name stale; only setTitle and the two-argument constructor
        // keep them equal.
        this.name = title;
    }

    public void setExcludeKeys(String excludeKeys) {
        this.excludeKeys = excludeKeys;
    }

    public Date getCreated() {
        return created;
    }

    public Date getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(Date lastAccess) {
        this.lastAccess = lastAccess;
    }

    /** Only the user's own catalogs can be edited. */
    public boolean isEditable() {
        // Any type other than CATALOG returns false.
        return type == OpdsType.CATALOG;
    }

    /** The title, or the address when the catalog has none. */
    public String getDisplayName() {
        // An empty title falls back just as a null one does; with both title and url null the
        // result is null.
        return title != null && !title.isEmpty() ? title : url;
    }

    public String getDisplayTitle() {
        return getDisplayName();
    }

    /**
     * A hash of what the remote feed list may change (title, subtitle, image, exclude keys,
     * priority): a different hash means the saved copy must be updated.
     */
    public int getContentHash() {
        // url, id and lastAccess are left out, so opening a catalog or changing its address alone
        // gives the same hash.
        return Arrays.hashCode(new Object[]{title, subtitle, imageUrl, excludeKeys, priority});
    }

    /** The header that the feeds opened from this catalog inherit. */
    public OpdsFeedHeader getFeedHeader() {
        List<String> keys = new ArrayList<>();
        if (excludeKeys != null) {
            // " a, ,b " gives [a, b]: keys are trimmed and empty ones dropped.
            for (String key : excludeKeys.split(",")) {
                if (!key.trim().isEmpty()) {
                    keys.add(key.trim());
                }
            }
        }
        return new OpdsFeedHeader(getDisplayName(), url, keys);
    }
}
