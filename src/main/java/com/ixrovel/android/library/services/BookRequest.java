/*
 * Mutable holder describing one book download. It carries the source URL and MIME type, local
 * naming and size details, store metadata, the DRM passphrase and extra key/value data.
 * fromDownloadInfos fills it from a purchase's DownloadFileInfos; create is the only other way to
 * obtain one.
 */
package com.ixrovel.android.library.services;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.BookStore;
import com.ixrovel.android.purchases.model.DownloadFileInfos;

import java.util.List;
import java.util.Map;

public final class BookRequest {

    /**
     * Fields are public and mutable so later download steps can fill them in; only url and
     * mimetype are set at construction.
     */
    public String url;
    public String mimetype;
    public boolean importCover;

    public String title;
    public String filename;
    /** The file name the server gave the download. */
    public String downloadedFilename;
    public String filePath;
    public String coverUrl;
    /**
     * Stored as an int, so a size above Integer.MAX_VALUE bytes cannot be represented here.
     */
    public int contentLength;
    public BookInfos bookInfos;

	// metadata from the store
    public List<String> authors;
    public String description;
    public String publisher;
    public BookStore store;
    public String refInStore;

	// DRM data
    public String passphrase;

    /** Other data of the request, handed to the import. */
    public Map<String, String> extras;

    /**
     * Copies the store metadata and DRM passphrase one field at a time; filename, filePath,
     * contentLength, store and extras stay at their defaults for later steps to set.
     */
    public static BookRequest fromDownloadInfos(DownloadFileInfos downloadFileInfos) {
        BookRequest request = BookRequest.create(downloadFileInfos.getUrl(), downloadFileInfos.getMimetype());
        request.title = downloadFileInfos.getTitle();
        request.authors = downloadFileInfos.getAuthors();
        request.description = downloadFileInfos.getDescription();
        request.publisher = downloadFileInfos.getPublisher();
        request.coverUrl = downloadFileInfos.getCoverUrl();
        request.refInStore = downloadFileInfos.getRefInStore();
        request.passphrase = downloadFileInfos.getPassphrase();
        return request;
    }

    /**
     * Every request built through here starts with importCover true.
     */
    public static BookRequest create(String str, String str2) {
        return new BookRequest(str, str2, true);
    }

    private BookRequest(String url, String mimetype, boolean importCover) {
		this.url = url;
		this.mimetype = mimetype;
		this.importCover = true;
    }

	/**
	 * Changing the URL also clears mimetype and filename, since both came from the old location
	 * and must be worked out again for the new one.
	 */
	public final void setUrl(String url) {
		this.url = url;
		this.mimetype = null;
		this.filename = null;
	}

	@Override
	public final String toString() {
		// Lists most fields, including passphrase, but leaves out downloadedFilename, filePath and
		// extras.
		return "BookRequest{url='" + this.url + "', mimetype='" + this.mimetype + "', importCover=" + this.importCover + ", title='" + this.title + "', filename='" + this.filename + "', coverUrl='" + this.coverUrl + "', contentLength=" + this.contentLength + ", bookInfos=" + this.bookInfos + ", authors=" + this.authors + ", description='" + this.description + "', publisher='" + this.publisher + "', store=" + this.store + ", refInStore='" + this.refInStore + "', passphrase='" + this.passphrase + "'}";
	}
}
