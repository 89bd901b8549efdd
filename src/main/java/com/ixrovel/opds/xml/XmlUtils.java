/*
 * Static look-ups that return null or "" instead of failing when the element or attribute is
 * absent; the OPDS parser reads attributes through getAttribute.
 */
package com.ixrovel.opds.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Small look-ups in a namespace-aware DOM.
 */
public final class XmlUtils {

    /**
     * The first element with this namespace and local name: the document's root when it matches,
     * else the first such descendant; null when there is none.
     */
    public static Element findElement(Document document, String namespace, String localName) {
        if (document == null) {
            return null;
        }
        Element root = document.getDocumentElement();
        // namespace and localName must not be null. The root test is a shortcut:
        // getElementsByTagNameNS lists matches in document order, so item 0 is the first match.
        if (root != null && localName.equals(root.getLocalName()) && namespace.equals(root.getNamespaceURI())) {
            return root;
        }
        NodeList nodes = document.getElementsByTagNameNS(namespace, localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /** The attribute's value, or "" when the node has none. */
    public static String getAttribute(Node node, String name) {
        // getAttributes() is null for nodes that are not elements. getNamedItem matches the
        // qualified name, so a prefixed attribute is found only by its prefixed name.
        Node attribute = node.getAttributes() != null ? node.getAttributes().getNamedItem(name) : null;
        return attribute != null ? attribute.getNodeValue() : "";
    }

    private XmlUtils() {
    }
}
