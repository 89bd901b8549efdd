/*
 * Holds the facet links of one facet group of a feed under that group's title, in the order they
 * were added; iterating the group walks the same list.
 */
package com.ixrovel.opds.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The facet links (rel "http://opds-spec.org/facet") of a feed that share one opds:facetGroup.
 */
public final class OpdsFacetGroup implements Iterable<Acquisition> {

    public final String title;

    public final List<Acquisition> links = new ArrayList<>();

    public OpdsFacetGroup(String title) {
        this.title = title;
    }

    @Override
    public Iterator<Acquisition> iterator() {
        return links.iterator();
    }
}
