/*
 * Builds a minimal EPUB in a temporary folder and checks what EpubMetadataReader finds in it. The
 * read helper zips a container.xml whose rootfile path points at the package file, then the
 * package file itself, and hands the archive to the reader. The tests then check the publisher and
 * the ISBN that IsbnExtractor takes from the reader's content file and metadata.
 */
package com.ixrovel.utils.reader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EpubMetadataReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The reader engine of a course book is chosen from its publisher and ISBN. */
    @Test
    public void readsPublisherAndIsbnFromThePackageFile() throws Exception {
        // Holds two identifiers, a uuid and an ISBN, and a publisher padded with spaces.
        EpubMetadataReader reader = read("OPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:identifier>urn:uuid:1234</dc:identifier><dc:identifier>urn:isbn:978-2-7005-6249-1</dc:identifier>"
                + "<dc:publisher> Assimil </dc:publisher></metadata></package>");
        assertEquals("Assimil", reader.getPublisher());
        // Only the urn:isbn identifier is expected, with its hyphens dropped: 978-2-7005-6249-1
        // gives 9782700562491.
        assertEquals("9782700562491", IsbnExtractor.extractIsbn(reader.contentFile, reader.metadata));
    }

    /** An older package file names its DTD, which the archive doesn't hold: its metadata is still read. */
    @Test
    public void packageFileNamingADtdItDoesNotHoldIsRead() throws Exception {
        // The DOCTYPE names oebpkg12.dtd, which the archive never holds, so reading must not
        // depend on fetching it.
        EpubMetadataReader reader = read("content.opf", "<!DOCTYPE package SYSTEM \"oebpkg12.dtd\"><package xmlns=\"http://www.idpf.org/2007/opf\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:publisher>Assimil</dc:publisher></metadata></package>");
        assertEquals("Assimil", reader.getPublisher());
    }

    /** Reads an EPUB whose container.xml names the package file given, at the path given. */
    private EpubMetadataReader read(String packagePath, String packageFile) throws Exception {
        // TemporaryFolder.newFile throws if the file already exists, so read runs at most once per
        // test.
        File epub = folder.newFile("book.epub");
        // Closing the stream writes the zip's central directory, which must happen before the
        // reader opens the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // The full-path given here must match the entry name written next, or the reader
            // cannot find the package file.
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"" + packagePath + "\"/></rootfiles></container>");
            put(zip, packagePath, packageFile);
        }
        EpubMetadataReader reader = new EpubMetadataReader(null);
        reader.read(epub);
        return reader;
    }

    private static void put(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
