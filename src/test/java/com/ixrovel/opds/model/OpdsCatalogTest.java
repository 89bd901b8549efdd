/*
 * Tests the OPDS client path against CatalogServer. MnoHttpClient.queryDom fetches a feed as a
 * DOM, OpdsFeedParser turns its Atom feed element into an OpdsDocument, and the tests follow
 * navigation, search and acquisition links from one document to the next. setUp writes two small
 * book files into the server's folder, sets the static CrashReports.reporter and
 * ClientDefaults.instance, starts the server and builds one client that every request in the test
 * uses. The other tests check the DomResult retry flag on failures and the download of a book to a
 * file.
 */
package com.ixrovel.opds.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixrovel.android.utils.CrashReporter;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.util.CrashReports;
import com.ixrovel.opds.xml.XmlUtils;
import com.ixrovel.util.network.ClientDefaults;
import com.ixrovel.util.network.DomResult;
import com.ixrovel.util.network.DownloadResult;
import com.ixrovel.util.network.HeaderProvider;
import com.ixrovel.util.network.MnoHttpClient;

import org.apache.http.client.methods.HttpRequestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stub.opds.CatalogServer;

/**
 * Feeds of the local catalogue server fetched through MnoHttpClient and read by OpdsFeedParser, as
 * the catalogue screens do; a book downloaded to a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpdsCatalogTest {

    /**
     * Atom namespace URI used to find the feed root element in each fetched DOM.
     */
    private static final String ATOM = "http://www.w3.org/2005/Atom";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CatalogServer server;
    private String base;
    private MnoHttpClient client;

    @Before
    public void setUp() throws Exception {
        File books = folder.newFolder("books");
        // The server lists this file as the entry "Alpha Book", and the download test compares the
        // fetched bytes with these contents.
        Files.write(new File(books, "Alpha_Book.epub").toPath(), "PK-alpha".getBytes(StandardCharsets.UTF_8));
        // Gives the second acquisition entry, whose main link has the PDF type and which the
        // search for "beta" finds.
        Files.write(new File(books, "Beta.pdf").toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        CrashReports.reporter = new CrashReporter(RuntimeEnvironment.getApplication());
        server = new CatalogServer(books);
        base = server.start();
        ClientDefaults.instance = new ClientDefaults("test-agent", new HeaderProvider() {
            @Override
            public void addHeaders(String url, HttpRequestBase request) {
            }

            @Override
            public String getCookie(String url) {
                return null;
            }
        });
        client = MnoHttpClient.create(true, false, com.ixrovel.util.network.SSLFactoryMode.DEFAULT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches and parses one feed with no extra request headers, then records its URL on the
     * document. It expects the fetch to succeed and the DOM to hold an Atom feed element.
     */
    private OpdsDocument load(String url) {
        DomResult result = MnoHttpClient.queryDom(client, url, new HashMap<String, String>());
        OpdsDocument document = OpdsFeedParser.instance.parse(new OpdsFeedHeader(url, url, new ArrayList<String>()),
                XmlUtils.findElement(result.document, ATOM, "feed"));
        document.setUrl(url);
        return document;
    }

    @Test
    public void navigationLeadsToBooksWithAcquisitionLinks() {
        OpdsDocument root = load(base + "/opds");
        assertEquals("Local catalogue", root.getTitle());
        assertFalse(root.isAcquisition());

        // The root's first entry has a navigation link that leads to the acquisition feed of all
        // books.
        OpdsDocument all = load(root.getEntries().get(0).getLinks().navigationLinks.get(0).url);
        assertTrue(all.isAcquisition());
        // There is one entry for each file written in setUp, and Alpha comes first.
        assertEquals(2, all.getEntries().size());
        OpdsEntry alpha = all.getEntries().get(0);
        assertEquals("Alpha Book", alpha.getTitle());
        assertEquals("Local author", alpha.getAuthors().get(0).name);
        assertTrue(alpha.isDownloadable());
        // The EPUB link is an absolute URL under base + "/books", built from the file name.
        assertEquals(base + "/books/Alpha_Book.epub", alpha.getEpubLink().url);
        assertNull(alpha.getPdfLink());
        assertEquals(Mimetypes.PDF.mimetype, all.getEntries().get(1).getMainLink().getMimeType());
    }

    @Test
    public void searchGoesThroughTheOpenSearchDescription() {
        // The root's search link points to the OpenSearch description, which isFeedUrl accepts.
        Acquisition searchLink = load(base + "/opds").getSearchLink();
        assertTrue(OpdsFeed.isFeedUrl(searchLink.url));
        // The description is parsed from the DOM's first child by AtomFeedParser instead of
        // through load; only the search links are kept.
        OpdsFeed description = OpdsFeedParser.AtomFeedParser.parse(
                MnoHttpClient.queryDom(client, searchLink.url, new HashMap<String, String>()).document.getFirstChild());
        List<OpdsFeedLink> links = new ArrayList<>();
        for (OpdsFeedLink link : description.links) {
            if (link.isSearch()) {
                links.add(link);
            }
        }
        // OpdsLinkOrdering.comparator decides which template is tried first.
        Collections.sort(links, OpdsLinkOrdering.comparator);
        // The OPDS template comes before the HTML one, and opens in the viewer.
        assertTrue(links.get(0).isLocal());

        // buildUrl fills the template with "beta"; the result holds only Beta, and its total count
        // is 1.
        OpdsDocument found = load(links.get(0).buildUrl("beta"));
        assertEquals(1, found.getEntries().size());
        assertEquals("Beta", found.getEntries().get(0).getTitle());
        assertEquals(Integer.valueOf(1), found.getTotalResults());
    }

    @Test
    public void malformedOrUnreachableFeedGivesNoDocument() {
        // This path serves content that does not parse, so there is no document and the result is
        // not retryable; an unreachable server also gives no document, but that result is
        // retryable.
        DomResult malformed = MnoHttpClient.queryDom(client, base + "/opds/broken", new HashMap<String, String>());
        assertNull(malformed.document);
        assertFalse(malformed.isRetryable());

        server.stop();
        DomResult unreachable = MnoHttpClient.queryDom(client, base + "/opds", new HashMap<String, String>());
        assertNull(unreachable.document);
        assertTrue(unreachable.isRetryable());
    }

    @Test
    public void bookDownloadedToFileWithItsType() throws Exception {
        // The downloads folder is never created beforehand, so download has to make it before
        // writing the target file.
        MnoHttpClient.RequestBuilder request = client.newRequest(base + "/books/Alpha_Book.epub");
        File target = new File(folder.getRoot(), "downloads/Alpha_Book.epub");
        request.targetPath = target.getAbsolutePath();
        DownloadResult result = request.download();

        assertTrue(result.success);
        assertEquals("PK-alpha", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // The server reports the file name in a Filename header, which the result's headers carry.
        assertEquals("Alpha_Book.epub", result.headers.get("Filename"));
        assertEquals(Mimetypes.EPUB, Mimetypes.fromFilename(target.getName()));

        request = client.newRequest(base + "/books/Missing.epub");
        request.targetPath = new File(folder.getRoot(), "downloads/Missing.epub").getAbsolutePath();
        // For a file the server does not have, download returns status 404.
        assertEquals(404, request.download().status);
    }
}
