/*
 * A common view of a purchase list entry over its two kinds, library books and store records, so
 * the list and its rows can treat both the same way.
 */
package com.ixrovel.android.purchases.model;

import com.hw.cookie.drm.DRM;

import java.util.Date;

/**
 * A purchase listed on the "my purchases" screen: a book of the library bought in a store, or a
 * store purchase not (yet) in the library.
 */
public interface PurchaseItem {
    /** Tells two purchases apart. */
    String getIdentifier();

    String getTitle();

    DRM getDrm();

    /**
     * May be null for a library book built without a store name, as the download receiver builds
     * one.
     */
    String getStoreName();

    /** The book of the library ({@link BookPurchaseItem}) or the store record ({@link ContentPurchaseItem}). */
    Object getContent();

    /**
     * For a library book this is the book's creation date in the library.
     */
    Date getPurchaseDate();

    /** The DRM account the purchase belongs to. */
    String getAccountName();

    /** Whether the (lent) book can be given back to its store. */
    boolean canBeReturned();

    /** Whether the book's file is on this device. */
    boolean isDownloaded();
}
