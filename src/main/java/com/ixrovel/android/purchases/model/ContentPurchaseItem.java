/*
 * Presents a store purchase record (Book) as a purchase list entry that is never downloaded and
 * never returnable.
 */
package com.ixrovel.android.purchases.model;

import com.hw.cookie.drm.DRM;

import java.util.Date;

/**
 * A store purchase that is not a book of the library.
 */
public final class ContentPurchaseItem implements PurchaseItem {
    private final Book book;

    public ContentPurchaseItem(Book book) {
        this.book = book;
    }

    @Override
    public String getIdentifier() {
        // The store name, store reference and content id are joined with colons, as in
        // "store:S:r1:c9". A null part appears as "null", so two records missing the same parts
        // share an identifier.
        return "store:" + book.getStoreName() + ":" + book.getRefInStore() + ":" + book.getCcid();
    }

    @Override
    public String getTitle() {
        return book.getTitle();
    }

    @Override
    public DRM getDrm() {
        return book.getDrm();
    }

    @Override
    public String getStoreName() {
        return book.getStoreName();
    }

    @Override
    public Object getContent() {
        return book;
    }

    @Override
    public Date getPurchaseDate() {
        return book.getPurchaseDate();
    }

    @Override
    public String getAccountName() {
        return book.getUsername();
    }

    @Override
    public boolean canBeReturned() {
        // A store record can never be returned from this list; only library books report a
        // returnable flag.
        return false;
    }

    @Override
    public boolean isDownloaded() {
        // Always false, because the record alone has no file on the device.
        return false;
    }
}
