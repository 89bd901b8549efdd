/*
 * Starts an HTTP server on a free loopback port. It serves a bundled EPUB, the same EPUB with a
 * licence entry added, a ticket document and a plain text file, each under its own path and
 * content type. download builds a request for one path, runs the download task and idles the main
 * looper so the result callback has fired before the list is read. Tests check where the book is
 * stored, its DRM kind, and that files that give no book leave the library size unchanged.
 */
package com.ixrovel.android.library.services.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.explorer.FileExplorerActivityMultiSources;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.bookari.Mimetypes;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A book file downloaded from a server (a local one the test starts) and added to the library; a
 * download of a file that is no book adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class BookDownloadTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    private HttpServer server;
    private MnoActivity activity;
    private BookariApplication app;

    @Before
    public void setUp() throws Exception {
        // Starting an activity brings up the application. Idling runs the work posted during
        // start-up.
        activity = Robolectric.buildActivity(FileExplorerActivityMultiSources.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        app = (BookariApplication) activity.getApplication();
        byte[] book;
        try (InputStream in = app.getAssets().open("3247_9782700562491.epub")) {
            book = IOUtils.toByteArray(in);
        }
        // Port 0 lets the system pick a free port, which is read back through getAddress when URLs
        // are built. A backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each handler closes over the bytes read once above, so every request gets the same body.
        server.createContext("/book.epub", exchange -> send(exchange, "application/epub+zip", book));
        server.createContext("/lcp.epub", exchange -> send(exchange, "application/epub+zip", withLicence(book)));
        server.createContext("/ticket.acsm", exchange -> send(exchange, "application/vnd.adobe.adept+xml",
                "<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"/>".getBytes("UTF-8")));
        server.createContext("/notes.txt", exchange -> send(exchange, "text/plain", "no book".getBytes("UTF-8")));
        server.start();
    }

    /**
     * The headers carry the exact body length and are sent before the body. Closing the response
     * stream ends the exchange.
     */
    private static void send(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The book with an LCP licence as META-INF/license.lcpl. */
    private static byte[] withLicence(byte[] book) throws java.io.IOException {
        // Copies every entry of the book's zip under the same name into a new zip, then appends
        // the licence entry last. Fresh ZipEntry objects are used so the output stream records
        // sizes for the data it writes.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(book));
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes)) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                // IOUtils.copy reads only up to the end of the current entry, since ZipInputStream
                // stops there until getNextEntry is called.
                IOUtils.copy(in, out);
            }
            out.putNextEntry(new java.util.zip.ZipEntry("META-INF/license.lcpl"));
            // The licence body is a minimal JSON object holding just an id.
            out.write("{\"id\":\"lic-1\"}".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
    }

    private List<BookInfos> download(String path, String mimetype, String filename) {
        // The URL uses the port chosen when the server started.
        BookRequest request = BookRequest.create("http://127.0.0.1:" + server.getAddress().getPort() + path, mimetype);
        request.filename = filename;
        List<BookInfos> books = new ArrayList<>();
        // books::add collects each book the task reports. Idling afterwards runs the callbacks
        // posted to the main thread before the list is returned.
        new DownloadBookTask(app, request).download(activity, books::add);
        shadowOf(Looper.getMainLooper()).idle();
        return books;
    }

    @Test
    public void downloadedBookIsAddedToTheLibrary() {
        List<BookInfos> books = download("/book.epub", Mimetypes.EPUB.mimetype, "downloaded.epub");
        assertEquals(1, books.size());
        File file = books.get(0).getFile();
        assertTrue(file.exists());
        // The stored file must sit under the books directory of Book2.
        assertTrue(file.getAbsolutePath().startsWith(Book2.getInstance().getBooksDirectory()));
        // The book is registered in the reader store under the stored path with the same id.
        assertEquals(books.get(0).id, app.getReaderStore().findByPath(file.getAbsolutePath()).id);
        assertEquals(DRM.NONE, books.get(0).getDrm());
        // A book that carries an LCP licence is stored as protected by it.
        assertEquals(DRM.LCP, download("/lcp.epub", Mimetypes.EPUB.mimetype, "protected.epub").get(0).getDrm());
    }

    @Test
    public void downloadedFileThatIsNoBookIsNotAdded() {
        // Counting before and after shows that neither refused download adds a record.
        int before = app.getReaderStore().getAllBookInfos().size();
        assertTrue(download("/notes.txt", "text/plain", "notes.txt").isEmpty());
        // A ticket the device can't fulfil (not activated) adds nothing either.
        assertTrue(download("/ticket.acsm", "application/vnd.adobe.adept+xml", "ticket.acsm").isEmpty());
        assertEquals(before, app.getReaderStore().getAllBookInfos().size());
    }
}
