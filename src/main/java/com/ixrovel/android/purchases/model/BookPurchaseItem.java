/*
 * Presents a library book as an entry of the purchase list, reading everything except the store
 * name from its BookInfos. Its identifier is built from the book id alone, and the download
 * progress receiver relies on that to find rows.
 */
package com.ixrovel.android.purchases.model;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.io.File;
import java.util.Date;

/**
 * A purchase that is a book of the library.
 */
public final class BookPurchaseItem implements PurchaseItem {
    public final BookInfos bookInfos;
    private final String storeName;

    public BookPurchaseItem(BookInfos bookInfos, String storeName) {
        this.bookInfos = bookInfos;
        this.storeName = storeName;
    }

    @Override
    public String getIdentifier() {
        // A book with id 12 gives "book:12", so two items for the same book match whatever their
        // store names are.
        return "book:" + bookInfos.getId();
    }

    @Override
    public String getTitle() {
        return bookInfos.getTitle();
    }

    @Override
    public DRM getDrm() {
        return bookInfos.getDrm();
    }

    @Override
    public String getStoreName() {
        return storeName;
    }

    @Override
    public Object getContent() {
        return bookInfos;
    }

    @Override
    public Date getPurchaseDate() {
        // The purchase date is the book's creation date in the library.
        return bookInfos.getCreationDate();
    }

    @Override
    public String getAccountName() {
        return bookInfos.drmAccount;
    }

    @Override
    public boolean canBeReturned() {
        return bookInfos.returnable;
    }

    @Override
    public boolean isDownloaded() {
        File file = bookInfos.getFile();
        // The file's presence is checked on disk at every call, so a deleted file reads as not
        // downloaded.
        return file != null && file.exists();
    }
}
