/*
 * Collects the links read from a search description, in document order, and tells whether an
 * address is a search template itself or must be fetched first.
 */
package com.ixrovel.opds.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a search description (OpenSearch or Atom).
 */
public final class OpdsFeed {

    public final List<OpdsFeedLink> links = new ArrayList<>();

    public void addLink(OpdsFeedLink link) {
        links.add(link);
    }

    /**
     * Whether the address must be fetched to find the search links: a template holding
     * {searchTerms} is a search link itself.
     */
    public static boolean isFeedUrl(String url) {
        return url != null && !url.contains("{searchTerms}");
    }
}
