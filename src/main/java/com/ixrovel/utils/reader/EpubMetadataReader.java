package com.ixrovel.utils.reader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import logging.core.Logger;

/**
 * Reads the package metadata (title, publisher, identifiers, ...) of an EPUB file: the package
 * file that META-INF/container.xml names.
 */
public final class EpubMetadataReader {

    private static final String DC = "http://purl.org/dc/elements/1.1/";

    /**
     * A copy of the EPUB's package file, taken by {@link #read}; a file that doesn't exist when
     * the EPUB had none.
     */
    public File contentFile = new File("");

    /**
     * The package's metadata element, or null when it was not found.
     */
    public Element metadata;

    /**
     * @param owner the reader engine provider that asks; the metadata is read from the file alone
     */
    public EpubMetadataReader(Object owner) {
    }

    /**
     * Copies the EPUB's package file to a temporary file and parses its metadata. A file that is
     * not an EPUB leaves {@link #metadata} null.
     */
    public void read(File epub) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(epub);
            ZipEntry container = zip.getEntry("META-INF/container.xml");
            if (container == null) {
                return;
            }
            Element rootfile = (Element) parse(zip.getInputStream(container))
                    .getElementsByTagNameNS("*", "rootfile").item(0);
            ZipEntry opf = rootfile == null ? null : zip.getEntry(rootfile.getAttribute("full-path"));
            if (opf == null) {
                return;
            }
            contentFile = File.createTempFile("content", ".opf");
            contentFile.deleteOnExit();
            FileUtils.copyInputStreamToFile(zip.getInputStream(opf), contentFile);
            metadata = (Element) parse(FileUtils.openInputStream(contentFile))
                    .getElementsByTagNameNS("*", "metadata").item(0);
        } catch (Exception e) {
            Logger.warn("Can't read the metadata of " + epub, e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                    // nothing more to do with the archive
                }
            }
        }
    }

    /**
     * @return the text of the first dc:publisher, or null
     */
    public String getPublisher() {
        return firstText(metadata, "publisher");
    }

    /**
     * @return the trimmed texts of every Dublin Core element of the name ("creator", "subject"...);
     * for a prefixed name ("calibre:series"), the contents of the package's meta of that name
     */
    public List<String> getAll(String name) {
        List<String> values = new ArrayList<>();
        boolean meta = name.contains(":");
        NodeList nodes = metadata == null ? null : meta ? metadata.getElementsByTagNameNS("*", "meta") : metadata.getElementsByTagNameNS(DC, name);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (!meta || name.equals(element.getAttribute("name"))) {
                values.add((meta ? element.getAttribute("content") : element.getTextContent()).trim());
            }
        }
        return values;
    }

    /**
     * @return the trimmed text of the first Dublin Core element of the name, or null
     */
    static String firstText(Element metadata, String name) {
        if (metadata == null) {
            return null;
        }
        NodeList nodes = metadata.getElementsByTagNameNS(DC, name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** A namespace-aware DOM of an XML file of an EPUB; the stream is closed. */
    public static Document parse(InputStream in) throws Exception {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // No DTD or external entity is read: what is looked for is in the file itself.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            return builder.parse(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
