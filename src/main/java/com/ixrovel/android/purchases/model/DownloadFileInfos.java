/*
 * Carries what is needed to download a book: where to fetch it, its media type, the metadata to
 * give it in the library, its store reference and the LCP passphrase. Only url, title, authors and
 * refInStore can be changed through setters. The other fields keep whatever they were filled with.
 */
package com.ixrovel.android.purchases.model;

import java.util.List;

/**
 * What a book to download is known by: its address and type, and the details given to the book
 * once it is in the library.
 */
public final class DownloadFileInfos {
    private String url;
    private String mimetype;
    private String title;
    private List<String> authors;
    private String description;
    private String publisher;
    private String coverUrl;
    private String refInStore;
    private String passphrase;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        // The list is kept as given, so later changes the caller makes to it show through
        // getAuthors.
        this.authors = authors;
    }

    public String getDescription() {
        return description;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getRefInStore() {
        return refInStore;
    }

    public void setRefInStore(String refInStore) {
        this.refInStore = refInStore;
    }

    /** The LCP passphrase of a protected book. */
    public String getPassphrase() {
        return passphrase;
    }
}
