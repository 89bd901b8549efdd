/*
 * A plain record of one purchase as read from the account's JSON purchase list, with getters only.
 * Nothing in the class sets its fields; the JSON reader fills them, so any value missing from the
 * record stays null. ContentPurchaseItem wraps it for the purchases list.
 */
package com.ixrovel.android.purchases.model;

import com.hw.cookie.drm.DRM;

import java.util.Date;

/**
 * A book bought in a store, as the account's purchase list (JSON) gives it.
 */
public final class Book {
    private String title;
    private DRM drm;
    private String ccid;
    private String vendor;
    private String username;
    private String refInStore;
    private String storeName;
    private String coverUrl;
    /**
     * Null when the record has no date.
     */
    private Date purchaseDate;

    public String getTitle() {
        return title;
    }

    public DRM getDrm() {
        return drm;
    }

    /** The URMS content id. */
    public String getCcid() {
        return ccid;
    }

    public String getVendor() {
        return vendor;
    }

    /** The DRM account that bought it. */
    public String getUsername() {
        return username;
    }

    /** The book's reference in its store (the ACSM / LCP licence to fetch). */
    public String getRefInStore() {
        return refInStore;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }
}
