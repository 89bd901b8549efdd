/*
 * One link of a search description, with helpers that classify it by its href and type and fill a
 * search template with a query.
 */
package com.ixrovel.opds.model;

import android.net.Uri;

/**
 * A link of a search description: an OpenSearch {@code Url} template or an Atom link.
 */
public final class OpdsFeedLink {

    private static final String SEARCH_TERMS = "{searchTerms}";

    public String href;

    public String type;

    /** A template holding {searchTerms}. */
    public boolean isSearch() {
        return href != null && href.contains(SEARCH_TERMS);
    }

    /** An OPDS feed, opened in the viewer (not in a browser). */
    public boolean isLocal() {
        return type != null && type.startsWith("application/atom+xml");
    }

    /**
     * The template with the query put in place of {searchTerms} and the other optional parameters
     * ({name?}) removed.
     */
    public String buildUrl(String query) {
        // The query is put in first and encoded, so its braces can't be caught by the removal that
        // follows; e.g. "s?q={searchTerms}&p={startPage?}" with "a b" gives "s?q=a%20b&p=".
        // Parameters without "?" stay, and href must not be null.
        return href.replace(SEARCH_TERMS, Uri.encode(query)).replaceAll("\\{[^}]*\\?\\}", "");
    }
}
