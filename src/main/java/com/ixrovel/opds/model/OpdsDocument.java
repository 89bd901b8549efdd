/*
 * Holds a parsed feed: the package fills entries, links and totalResults directly, and callers
 * read them through getters. Whether it is an acquisition feed or a navigation feed is computed on
 * every call from the entries, so adding one book entry flips it. The header is fixed at
 * construction.
 */
package com.ixrovel.opds.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed OPDS feed: its entries and links, with the header of the catalog it was opened from.
 */
public class OpdsDocument {

    public final OpdsFeedHeader header;

    private String url;

    private String title;

    /** The opensearch:totalResults of a paged feed, or null. */
    Integer totalResults;

    final List<OpdsEntry> entries = new ArrayList<>();

    final OpdsLinks links = new OpdsLinks();

    public OpdsDocument(OpdsFeedHeader header) {
        this.header = header;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<OpdsEntry> getEntries() {
        return entries;
    }

    public void addEntry(OpdsEntry entry) {
        entries.add(entry);
    }

    public OpdsLinks getLinks() {
        return links;
    }

    /** The total count of results of a paged feed, else the number of entries. */
    public Integer getTotalResults() {
        // Without totalResults, a feed of 25 entries reports 25 even when more pages follow.
        return totalResults != null ? totalResults : entries.size();
    }

    public Acquisition getNextLink() {
        return links.find("next");
    }

    public Acquisition getSearchLink() {
        return links.find("search");
    }

    public boolean hasFeaturedLinks() {
        return !links.featuredLinks.isEmpty();
    }

    /** An acquisition feed: one that lists books. */
    public boolean isAcquisition() {
        // A single book among navigation entries makes the whole feed an acquisition feed; an
        // empty feed counts as a collection.
        for (OpdsEntry entry : entries) {
            if (entry.isBook()) {
                return true;
            }
        }
        return false;
    }

    /** A navigation feed: one that lists other feeds. */
    public boolean isCollection() {
        return !isAcquisition();
    }
}
