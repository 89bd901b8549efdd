/*
 * Turns DOM nodes of a fetched feed, entry or search description into model objects. The feed
 * parser walks only the direct children of atom:feed, hands each atom:entry to the shared
 * EntryParser with the header's address as base, and filters entries by the header's exclude keys.
 * Links of feeds and entries both go through readLink, which resolves href against that base. The
 * parsers keep no state, so the static instances can be shared. SearchParser matches elements by
 * local name alone, so it reads OpenSearch and Atom documents alike.
 */
package com.ixrovel.opds.model;

import com.ixrovel.opds.xml.XmlUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Reads Atom/OPDS feeds and entries, and OpenSearch descriptions, from a namespace-aware DOM.
 */
public final class OpdsFeedParser {

    /**
     * Compared with getNamespaceURI(); they only match when the DOM was built namespace-aware,
     * otherwise every child is skipped.
     */
    static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String DC = "http://purl.org/dc/terms/";
    private static final String DC_ELEMENTS = "http://purl.org/dc/elements/1.1/";
    private static final String OPDS = "http://opds-spec.org/2010/catalog";
    private static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
    private static final String SCHEMA = "http://schema.org/";

    public static final OpdsFeedParser instance = new OpdsFeedParser();

    public static final EntryParser entryParser = new EntryParser();

    public static final SearchParser AtomFeedParser = new SearchParser();

    /**
     * Parses an atom:feed element; null when it is none. Entries whose id or title holds one of the
     * header's exclude keys are left out.
     */
    public OpdsDocument parse(OpdsFeedHeader header, Node feed) {
        // Only the local name of the node is checked, not its namespace; a Document, a text node
        // or null gives null.
        if (!(feed instanceof Element) || !"feed".equals(feed.getLocalName())) {
            return null;
        }
        // Without a header, hrefs stay as written and nothing is excluded.
        String base = header != null ? header.url : null;
        List<String> excludeKeys = header != null && header.excludeKeys != null ? header.excludeKeys : Collections.<String>emptyList();
        OpdsDocument document = new OpdsDocument(header);
        // Only direct children are read; other elements, including extensions from other
        // namespaces, are ignored.
        for (Node child = feed.getFirstChild(); child != null; child = child.getNextSibling()) {
            String name = child.getLocalName();
            if (ATOM.equals(child.getNamespaceURI()) && "title".equals(name)) {
                document.setTitle(text(child));
            } else if (ATOM.equals(child.getNamespaceURI()) && "link".equals(name)) {
                document.links.add(readLink(child, base));
            } else if (ATOM.equals(child.getNamespaceURI()) && "entry".equals(name)) {
                // The entry is parsed in full before the exclude test, since the test needs its id
                // and title.
                OpdsEntry entry = entryParser.parse(child, base);
                if (!isExcluded(entry, excludeKeys)) {
                    document.addEntry(entry);
                }
            } else if (OPENSEARCH.equals(child.getNamespaceURI()) && "totalResults".equals(name)) {
                // e.g. "42" gives 42, while "" or "about 40" throws and leaves totalResults null
                // instead of failing the whole feed.
                try {
                    document.totalResults = Integer.valueOf(text(child).trim());
                } catch (NumberFormatException e) {
                    document.totalResults = null;
                }
            }
        }
        return document;
    }

    /**
     * Case-sensitive substring test: the key "adult" excludes an entry titled "Young adult
     * fiction" as well as one whose id holds it. Empty keys are skipped because every string
     * contains "" and would exclude all entries.
     */
    private static boolean isExcluded(OpdsEntry entry, List<String> excludeKeys) {
        for (String key : excludeKeys) {
            if (!key.isEmpty() && ((entry.id != null && entry.id.contains(key)) || (entry.title != null && entry.title.contains(key)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an Acquisition from an atom:link; node must be an Element because of the cast below.
     * Missing rel, type, href and title read as "", except that a missing or empty rel becomes
     * "alternate", the Atom default.
     */
    static Acquisition readLink(Node node, String base) {
        Acquisition link = new Acquisition();
        link.rel = XmlUtils.getAttribute(node, "rel");
        if (link.rel.isEmpty()) {
            link.rel = "alternate";
        }
        link.type = XmlUtils.getAttribute(node, "type");
        // the callers load href as it is: it is the resolved address too
        link.href = resolve(base, XmlUtils.getAttribute(node, "href"));
        link.url = link.href;
        link.title = XmlUtils.getAttribute(node, "title");
        // facetGroup is namespaced, so it is read with getAttributeNodeNS; XmlUtils.getAttribute
        // matches the qualified name and would miss a prefixed attribute.
        Node facetGroup = ((Element) node).getAttributeNodeNS(OPDS, "facetGroup");
        link.facetGroup = facetGroup != null ? facetGroup.getNodeValue() : null;
        // With several opds:price children the last one wins; the amount and the currency code are
        // joined by a space, e.g. "4.99 EUR", or "4.99 " when currencycode is absent.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (OPDS.equals(child.getNamespaceURI()) && "price".equals(child.getLocalName())) {
                link.price = text(child).trim() + " " + XmlUtils.getAttribute(child, "currencycode");
            }
        }
        return link;
    }

    /** The address resolved against the base; as written when either can't be read. */
    static String resolve(String base, String href) {
        // An empty href is kept empty rather than resolved to the base itself.
        if (base == null || href.isEmpty()) {
            return href;
        }
        try {
            return new URI(base).resolve(href).toString();
        } catch (Exception e) {
            return href;
        }
    }

    /**
     * Concatenated text of the node and all its descendants, trimmed only at both ends.
     */
    static String text(Node node) {
        String text = node.getTextContent();
        return text != null ? text.trim() : null;
    }

    /**
     * Reads an atom:entry.
     */
    public static final class EntryParser {

        /** Parses an entry fetched alone; a node that is no element stands for its document's root. */
        public OpdsEntry parse(Node node) {
            if (node != null && !(node instanceof Element)) {
                node = node.getOwnerDocument().getDocumentElement();
            }
            // The root must be named entry (any namespace) or null is returned; when the node has
            // no base URI, resolve leaves links as written.
            return node != null && "entry".equals(node.getLocalName()) ? parse(node, node.getBaseURI()) : null;
        }

        /**
         * Reads direct children into a new OpdsEntry; unknown names and namespaces are ignored,
         * and single-valued fields keep the last value seen, except for the date below.
         */
        OpdsEntry parse(Node node, String base) {
            OpdsEntry entry = new OpdsEntry();
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                String ns = child.getNamespaceURI();
                String name = child.getLocalName();
                // Text, comment and other non-element children have no local name.
                if (name == null) {
                    continue;
                }
                if (ATOM.equals(ns)) {
                    switch (name) {
                        case "id": entry.id = text(child); break;
                        case "title": entry.title = text(child); break;
                        case "summary": entry.summary = text(child); break;
                        case "content": entry.content = text(child); break;
                        // Only the first atom:published is kept, but dc:issued overwrites it
                        // whatever the order, so dc:issued wins when both are present.
                        case "published": if (entry.published == null) entry.published = text(child); break;
                        // An author without a name child gets the author's whole text, which may
                        // run its other children together.
                        case "author": entry.authors.add(new OpdsContributor(authorName(child))); break;
                        case "category":
                            String label = XmlUtils.getAttribute(child, "label");
                            // The label is preferred, else the term; a category with neither adds
                            // "".
                            entry.categories.add(label.isEmpty() ? XmlUtils.getAttribute(child, "term") : label);
                            break;
                        case "link": entry.links.add(readLink(child, base)); break;
                        default: break;
                    }
                } else if (DC.equals(ns) || DC_ELEMENTS.equals(ns)) {
                    switch (name) {
                        case "language": entry.language = text(child); break;
                        case "publisher": entry.publisher = text(child); break;
                        case "issued": entry.published = text(child); break;
                        default: break;
                    }
                } else if (SCHEMA.equals(ns) && "numberOfPages".equals(name)) {
                    // Kept as text; it is not checked to be a number.
                    entry.pageCount = text(child);
                }
            }
            return entry;
        }

        /**
         * Takes the first child named "name" in any namespace; the author's whole trimmed text is
         * the fallback.
         */
        private static String authorName(Node author) {
            for (Node child = author.getFirstChild(); child != null; child = child.getNextSibling()) {
                if ("name".equals(child.getLocalName())) {
                    return text(child);
                }
            }
            return text(author);
        }
    }

    /**
     * Reads the search links of an OpenSearch description (its {@code Url} templates) or of an
     * Atom feed (its links).
     */
    public static final class SearchParser {

        public OpdsFeed parse(Node node) {
            // A non-element node is replaced by its document's root; a null node gives an empty
            // feed.
            if (node != null && !(node instanceof Element)) {
                node = node.getOwnerDocument().getDocumentElement();
            }
            OpdsFeed feed = new OpdsFeed();
            if (node == null) {
                return feed;
            }
            // Children are matched by local name only, in document order. A missing template, href
            // or type becomes "", which isSearch and isLocal then treat as false.
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if ("Url".equals(child.getLocalName())) {
                    feed.addLink(link(XmlUtils.getAttribute(child, "template"), XmlUtils.getAttribute(child, "type")));
                } else if ("link".equals(child.getLocalName())) {
                    feed.addLink(link(XmlUtils.getAttribute(child, "href"), XmlUtils.getAttribute(child, "type")));
                }
            }
            return feed;
        }

        private static OpdsFeedLink link(String href, String type) {
            OpdsFeedLink link = new OpdsFeedLink();
            link.href = href;
            link.type = type;
            return link;
        }
    }

    private OpdsFeedParser() {
    }
}
