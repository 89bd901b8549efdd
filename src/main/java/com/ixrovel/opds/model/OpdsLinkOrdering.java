/*
 * Compares search links by a three-level rank taken from their type alone, so catalog feeds sort
 * before other feeds and non-feed links last.
 */
package com.ixrovel.opds.model;

import java.util.Comparator;

/**
 * Orders search links by preference: OPDS catalog feeds, then other Atom feeds, then the rest.
 */
public final class OpdsLinkOrdering {

    public static final Comparator<OpdsFeedLink> comparator = new Comparator<OpdsFeedLink>() {
        @Override
        public int compare(OpdsFeedLink left, OpdsFeedLink right) {
            // Ranks run 0 to 2, so the difference can't overflow; equal ranks give 0 and a stable
            // sort keeps their order.
            return rank(left) - rank(right);
        }
    };

    private static int rank(OpdsFeedLink link) {
        if (link.type == null || !link.type.startsWith("application/atom+xml")) {
            return 2;
        }
        // e.g. "application/atom+xml;profile=opds-catalog" ranks 0, plain "application/atom+xml"
        // 1, "text/html" or null 2.
        return link.type.contains("opds-catalog") ? 0 : 1;
    }

    private OpdsLinkOrdering() {
    }
}
