/*
 * Builds the rows of a facet list from groups and links. A group becomes a disabled entry with
 * only a title, and each link becomes a navigation entry that opens the facet's address.
 * isCollection is fixed to false, so the list is never taken as a navigation feed even though none
 * of its rows has an acquisition link.
 */
package com.ixrovel.opds.model;

/**
 * The facets of a feed shown as a list: a header row per facet group, then a row per facet link.
 */
public final class FilterDocument extends OpdsDocument {

    public FilterDocument(OpdsFeedHeader header) {
        super(header);
    }

    /** A row with the group's title and no link. */
    public static OpdsEntry createHeaderEntry(OpdsFacetGroup group) {
        OpdsEntry entry = new OpdsEntry();
        entry.title = group.title;
        entry.disabled = true;
        return entry;
    }

    /** A row that opens the facet's feed. */
    public static OpdsEntry createLinkEntry(Acquisition link) {
        OpdsEntry entry = new OpdsEntry();
        // The resolved address doubles as the id, so two facets with the same address share one.
        entry.id = link.url;
        entry.title = link.title;
        Acquisition navigation = new Acquisition();
        navigation.rel = "subsection";
        navigation.type = "application/atom+xml";
        navigation.href = link.href;
        navigation.url = link.url;
        navigation.title = link.title;
        entry.links.add(navigation);
        return entry;
    }

    /** The filter list is never a collection of its own. */
    @Override
    public boolean isCollection() {
        return false;
    }
}
