/*
 * A mutable link record filled by the feed parser, whose rel and type drive every classification
 * here. The rel tests compare against the OPDS acquisition prefix: isAcquisition matches the
 * prefix with any suffix, while buy, subscribe and sample need exact values.
 */
package com.ixrovel.opds.model;

/**
 * A link of a feed or an entry: an acquisition (download, buy, sample...), a navigation link, a
 * cover, a search or a facet. {@code href} and {@code url} are both the address resolved against
 * the feed's address (the callers load either).
 */
public final class Acquisition {

    public static final String ACQUISITION = "http://opds-spec.org/acquisition";

    public String rel;

    public String type;

    public String href;

    public String url;

    public String title;

    /** The opds:price of the link with its currency, or null. */
    public String price;

    /** The opds:facetGroup of a facet link, or null. */
    public String facetGroup;

    /**
     * The type without its parameters ("application/epub+zip" for "application/epub+zip; x=y").
     */
    public String getMimeType() {
        if (type == null) {
            return "";
        }
        int semicolon = type.indexOf(';');
        // A null type gives "", so callers such as hasMimetype and isGallery need no null check;
        // trim also drops spaces before the semicolon.
        return (semicolon == -1 ? type : type.substring(0, semicolon)).trim();
    }

    public boolean hasMimetype(String mimetype) {
        return getMimeType().equalsIgnoreCase(mimetype);
    }

    public boolean hasPrice() {
        return price != null && !price.isEmpty();
    }

    public String getPrice() {
        return price;
    }

    public boolean isAcquisition() {
        // startsWith makes the buy, subscribe and sample rels count as acquisitions too.
        return rel != null && rel.startsWith(ACQUISITION);
    }

    public boolean isBuy() {
        return (ACQUISITION + "/buy").equals(rel);
    }

    public boolean isSubscribe() {
        return (ACQUISITION + "/subscribe").equals(rel);
    }

    /** A link that costs money: buy or subscribe. */
    public boolean isPurchase() {
        return isBuy() || isSubscribe();
    }

    public boolean isSample() {
        return (ACQUISITION + "/sample").equals(rel) || "http://opds-spec.org/preview".equals(rel);
    }

    /** A related OPDS feed, shown as a gallery of books. */
    public boolean isGallery() {
        // Parameters are stripped first, so "application/atom+xml;profile=opds-catalog" matches,
        // but case counts here, unlike in hasMimetype.
        return "related".equals(rel) && getMimeType().equals("application/atom+xml");
    }
}
