/*
 * An entry's classification comes from its links: a book has free acquisition or buy links, a
 * shared book has an accept link, and anything else is navigation. Fields are public and filled by
 * the feed parser, and the link getters search the OpdsLinks lists in order and return the first
 * match. loadFullEntry fetches the entry's complete form over HTTP and replaces summary, content
 * and links in place, so it does network work and changes an object that other code may be
 * showing.
 */
package com.ixrovel.opds.model;

import com.ixrovel.util.network.DomResult;
import com.ixrovel.util.network.MnoHttpClient;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One entry of an OPDS feed: a book with its acquisition links, or a link to another feed.
 */
public class OpdsEntry {

    /** Shown when the entry asked for is no longer known. */
    public static final OpdsEntry EMPTY = new OpdsEntry();

    /**
     * Compared exactly, so the same type with spaces or with its parameters in another order is
     * not recognised as an entry link.
     */
    private static final String ENTRY_TYPE = "application/atom+xml;type=entry;profile=opds-catalog";

    /** How an entry is shown. */
    public enum OpdsDocumentViewType {
        NAVIGATION,
        BOOK,
        /** A book shared by a contact, with accept and decline links. */
        SHARED_BOOK
    }

    public String id;

    public String title;

    public String summary;

    /** The atom:content, the longer description. */
    public String content;

    public String language;

    public String publisher;

    /** The dc:issued (or published) date as written. */
    public String published;

    /** The number of pages (schema:numberOfPages), as written. */
    public String pageCount;

    public final List<OpdsContributor> authors = new ArrayList<>();

    /** The labels of the entry's categories. */
    public final List<String> categories = new ArrayList<>();

    /** A greyed entry: it can't be opened. */
    public boolean disabled;

    /** Counts of a contact's entry (books shared, members). */
    public Integer entryCount;

    public Integer memberCount;

    /** The cloud id of the member who shared this book. */
    public Integer sharerId;

    /**
     * Not final: loadFullEntry swaps in the full entry's links.
     */
    OpdsLinks links = new OpdsLinks();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The content when there is one, else the summary.
     */
    public String getDescription() {
        // An empty content falls back to the summary as well, which may itself be null.
        return content != null && !content.isEmpty() ? content : summary;
    }

    public List<OpdsContributor> getAuthors() {
        return authors;
    }

    /** The categories joined by commas, or null without any. */
    public String getTags() {
        // The categories "fiction" and "history" give "fiction, history".
        return categories.isEmpty() ? null : android.text.TextUtils.join(", ", categories);
    }

    public String getPageCount() {
        return pageCount;
    }

    public OpdsLinks getLinks() {
        return links;
    }

    public OpdsLinks getLinkSet() {
        return links;
    }

    /** The cover image's address, or null. */
    public String getCover() {
        Acquisition cover = links.getCover();
        return cover != null ? cover.url : null;
    }

    public Acquisition getAcceptLink() {
        return links.find("accept");
    }

    public Acquisition getDeclineLink() {
        return links.find("decline");
    }

    public Acquisition getBuyLink() {
        // Only the first buy link is offered.
        return links.buyLinks.isEmpty() ? null : links.buyLinks.get(0);
    }

    public Acquisition getEpubLink() {
        return findAcquisition("application/epub+zip");
    }

    public Acquisition getPdfLink() {
        return findAcquisition("application/pdf");
    }

    /** The first free acquisition link, else the first link to buy, else null. */
    public Acquisition getMainLink() {
        // Free links win even when a buy link comes first in the feed; a sample among the
        // acquisition links can be the main link here, though isDownloadable skips it.
        return !links.acquisitionLinks.isEmpty() ? links.acquisitionLinks.get(0) : getBuyLink();
    }

    private Acquisition findAcquisition(String mimetype) {
        for (Acquisition link : links.acquisitionLinks) {
            // Parameters and case are ignored, so "APPLICATION/PDF; q=1" satisfies getPdfLink.
            if (link.hasMimetype(mimetype)) {
                return link;
            }
        }
        return null;
    }

    /** A book: an entry with something to acquire. */
    public boolean isBook() {
        return !links.acquisitionLinks.isEmpty() || !links.buyLinks.isEmpty();
    }

    /** Has a free acquisition link other than a sample. */
    public boolean isDownloadable() {
        for (Acquisition link : links.acquisitionLinks) {
            if (!link.isSample()) {
                return true;
            }
        }
        return false;
    }

    public OpdsDocumentViewType getViewType() {
        // The accept link is checked first, so a shared book that also has acquisition links still
        // shows as SHARED_BOOK.
        if (getAcceptLink() != null) {
            return OpdsDocumentViewType.SHARED_BOOK;
        }
        return isBook() ? OpdsDocumentViewType.BOOK : OpdsDocumentViewType.NAVIGATION;
    }

    /**
     * Entries of a feed may be partial: when the entry links to its complete form, that is fetched
     * and its description and links replace these. Call it off the main thread.
     */
    public void loadFullEntry() {
        for (Acquisition link : links.links) {
            // Only the first alternate link of the entry type is followed; the loop returns after
            // it whatever the outcome.
            if (ENTRY_TYPE.equals(link.type) && "alternate".equals(link.rel)) {
                try {
                    // The request goes out with an empty header map.
                    DomResult result = MnoHttpClient.queryDom(MnoHttpClient.getInstance(), link.url, new HashMap<String, String>());
                    OpdsEntry full = result.document != null ? OpdsFeedParser.entryParser.parse(result.document.getDocumentElement()) : null;
                    // When there is no document or no parsed entry, this entry stays untouched;
                    // title, authors and the other fields are never replaced, only summary,
                    // content and links.
                    if (full != null) {
                        summary = full.summary;
                        content = full.content;
                        links = full.links;
                    }
                } catch (RuntimeException e) {
                    Logger.warn("Could not load the full entry " + link.url + ": " + e.getMessage());
                }
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "OpdsEntry{" + id + ", " + title + "}";
    }
}
