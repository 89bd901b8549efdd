/*
 * Keeps every link of a feed or entry in arrival order and, through add, files each one into at
 * most one use: cover or thumbnail slot, buy, free acquisition, featured, facet group, navigation
 * or external. Callers fill it by calling add for each link; the lists are public and mutable.
 * Links that match no rule stay only in links, and getCover and find read back what add stored.
 */
package com.ixrovel.opds.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a feed or an entry, all of them in {@link #links} and sorted by use in the others.
 */
public final class OpdsLinks {

    public final List<Acquisition> links = new ArrayList<>();

    /** Links that cost money (buy, subscribe). */
    public final List<Acquisition> buyLinks = new ArrayList<>();

    /** Free acquisition links (open access, borrow, sample...). */
    public final List<Acquisition> acquisitionLinks = new ArrayList<>();

    /** OPDS feeds to open in the viewer. */
    public final List<Acquisition> navigationLinks = new ArrayList<>();

    /** Other pages, opened in a browser. */
    public final List<Acquisition> externalLinks = new ArrayList<>();

    /** Feeds featured at the top of a feed (rel http://opds-spec.org/featured). */
    public final List<Acquisition> featuredLinks = new ArrayList<>();

    /**
     * Facet groups in the order their first link arrived; links without a facetGroup share one
     * group with a null title.
     */
    public final List<OpdsFacetGroup> facetGroups = new ArrayList<>();

    /**
     * First image link seen; later ones stay only in links.
     */
    private Acquisition cover;

    private Acquisition thumbnail;

    /**
     * Sorts a link in: the first image (or thumbnail) link is the cover, facets go to their group.
     */
    public void add(Acquisition link) {
        links.add(link);
        // A null rel is read as "alternate" here, but the link itself is not changed, so
        // find("alternate") still misses it.
        String rel = link.rel == null ? "alternate" : link.rel;
        String mimetype = link.getMimeType();
        boolean feed = mimetype.equals("application/atom+xml");
        // The branches are tested in order, so an image or thumbnail link is never filed as a
        // purchase or acquisition, and a purchase link never reaches the acquisition list.
        if (rel.equals("http://opds-spec.org/image") || rel.equals("http://opds-spec.org/cover")) {
            if (cover == null) {
                cover = link;
            }
        } else if (rel.equals("http://opds-spec.org/image/thumbnail") || rel.equals("http://opds-spec.org/thumbnail")) {
            if (thumbnail == null) {
                thumbnail = link;
            }
        } else if (link.isPurchase()) {
            buyLinks.add(link);
        } else if (link.isAcquisition()) {
            acquisitionLinks.add(link);
        } else if (rel.equals("http://opds-spec.org/featured")) {
            featuredLinks.add(link);
        } else if (rel.equals("http://opds-spec.org/facet")) {
            facetGroup(link.facetGroup).links.add(link);
        } else if (feed && (rel.equals("alternate") || rel.equals("subsection") || rel.startsWith("http://opds-spec.org/sort/"))) {
            navigationLinks.add(link);
        } else if (!feed && rel.equals("alternate")) {
            externalLinks.add(link);
        }
    }

    /**
     * Linear search by title, null matching null; a new group is appended when none matches.
     */
    private OpdsFacetGroup facetGroup(String title) {
        for (OpdsFacetGroup group : facetGroups) {
            if (title == null ? group.title == null : title.equals(group.title)) {
                return group;
            }
        }
        OpdsFacetGroup group = new OpdsFacetGroup(title);
        facetGroups.add(group);
        return group;
    }

    /**
     * The cover image link, else the thumbnail, else null.
     */
    public Acquisition getCover() {
        return cover != null ? cover : thumbnail;
    }

    /** The first link with this rel, or null. */
    public Acquisition find(String rel) {
        // rel must not be null; links are compared by their stored rel, so one with a null rel
        // never matches.
        for (Acquisition link : links) {
            if (rel.equals(link.rel)) {
                return link;
            }
        }
        return null;
    }
}
