/*
 * Scans the DC identifiers of a package metadata element in order and returns the first that holds
 * an ISBN, with its separators removed. metadata must not be null.
 */
package com.ixrovel.utils.reader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the ISBN among the identifiers of an EPUB package.
 */
public final class IsbnExtractor {

    /**
     * 13 or 10 digits (the last may be X), possibly split by hyphens or spaces.
     */
    private static final Pattern ISBN = Pattern.compile("(97[89][- ]?(?:\\d[- ]?){9}\\d|(?:\\d[- ]?){9}[\\dXx])");

    private IsbnExtractor() {
    }

    /**
     * @param contentFile the package file the metadata was read from
     * @param metadata    the package's metadata element
     * @return the digits of the first dc:identifier that is an ISBN (its opf:scheme says ISBN, it
     * starts with "urn:isbn:", or it is a 10 or 13 digit ISBN), or null
     */
    public static String extractIsbn(File contentFile, Element metadata) {
        NodeList identifiers = metadata.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "identifier");
        for (int i = 0; i < identifiers.getLength(); i++) {
            Element identifier = (Element) identifiers.item(i);
            String text = identifier.getTextContent().trim();
            // A declared identifier may carry other text around the ISBN:
            // "urn:isbn:978-2-07-036822-8" gives "9782070368228".
            boolean declared = "ISBN".equalsIgnoreCase(identifier.getAttributeNS("http://www.idpf.org/2007/opf", "scheme"))
                    || text.toLowerCase().startsWith("urn:isbn:");
            Matcher matcher = ISBN.matcher(text);
            // An undeclared identifier counts only when the match spans its whole text.
            // "0-306-40615-2" passes and gives "0306406152", but a number inside a longer code is
            // skipped.
            if (matcher.find() && (declared || matcher.group().length() == text.length())) {
                return matcher.group().replaceAll("[- ]", "");
            }
        }
        return null;
    }
}
