/*
 * Robolectric tests of the partner bookstore activity's web view client and of its script bridge.
 * A local HttpServer runs on a free port for each test and is stopped afterwards. Its root context
 * answers 404 and records every path in requested, so a test can tell whether the app fetched a
 * link itself or left it to the web view. shouldOverrideUrlLoading is called directly on the
 * client: true means the app took the link. clickLinksServed uses a separate catalogue server over
 * a temporary folder and expects exactly one toast per click.
 */
package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.BookariServiceUrl;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.opds.CatalogServer;

/**
 * The partner bookstore: its home page opens in the web view; a link to an ACSM ticket is caught
 * and fetched by the app (here a server without the ticket: the download error shows), while a
 * plain page link stays in the web view; tickets and LCP licences served by the catalogue server are
 * fetched once and end at the DRM check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class PartnerBookstoreActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * The server's handlers add to this list on the server's own threads while the test thread
     * reads it, hence a thread-safe list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path that no longer context matches. A length of -1 sends
        // the 404 with no body.
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // a ticket served with no type of its own
        server.createContext("/untyped/", exchange -> {
            byte[] ticket = "<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"/>".getBytes("UTF-8");
            // A generic content type, so the ticket can only be recognised from its URL or its
            // body.
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // The declared length is the exact byte count of the ticket body.
            exchange.sendResponseHeaders(200, ticket.length);
            exchange.getResponseBody().write(ticket);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void homePageOpensAndTicketLinksAreCaught() {
        PartnerBookstoreActivity store = Robolectric.buildActivity(PartnerBookstoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = store.webView;
        assertEquals(BookariServiceUrl.STORE_ASSIMIL.url, shadowOf(web).getLastLoadedUrl());

        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A plain page link returns false, so the web view loads it, and requested stays empty
        // because the app fetched nothing.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/catalogue.html"));
        assertTrue(requested.isEmpty());
        // an app link to a web page opens the page itself
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://127.0.0.1:" + server.getAddress().getPort()
                + "/catalogue.html#Intent;scheme=http;end"));
        assertEquals(base + "/catalogue.html", shadowOf(web).getLastLoadedUrl());

        // The .acsm link is taken by the app. The idle lets the download run; the server answers
        // 404, and the download error dialog shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/ticket.acsm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/ticket.acsm", requested.get(0));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(store.getString(R.string.downloading_error), message.getText().toString());
    }

    @Test
    public void ticketHandedOverByThePageReachesTheDrmCheckAndThePageStepsBackOnce() throws Exception {
        PartnerBookstoreActivity store = Robolectric.buildActivity(PartnerBookstoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = store.webView;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The history is home page, then catalogue, then ticket page; once the ticket is handed
        // over the page must be back on the catalogue, one step back.
        for (String visited : new String[]{BookariServiceUrl.STORE_ASSIMIL.url, base + "/catalogue.html", base + "/order/Ticket.acsm"}) {
            shadowOf(web).pushEntryToHistory(visited);
        }
        // The page's script reaches the activity through the interface registered under "ACSMOUT".
        PartnerBookstoreActivity.AcsmBridge bridge = (PartnerBookstoreActivity.AcsmBridge) shadowOf(web).getJavascriptInterface("ACSMOUT");
        // the page calls in on a thread of its own
        Thread page = new Thread(() -> bridge.downloadACSM("<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"/>"));
        page.start();
        // join() makes sure the call has returned before the idle runs the work it posted to the
        // main looper.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The ticket got as far as the DRM check, which refuses it because the device is not
        // activated.
        assertEquals(store.getString(R.string.drm_error_deviceNotActivated), ShadowToast.getTextOfLatestToast());
        assertEquals(base + "/catalogue.html", web.getUrl());
    }

    /**
     * Serves the files from the catalogue server (the OPDS stand-in) and clicks a link to each in the
     * partner store; returns the toast each click ended with.
     */
    private List<String> clickLinksServed(String... names) throws Exception {
        // A fresh folder for each test, removed by the TemporaryFolder rule.
        File books = folder.newFolder("books");
        CatalogServer catalogue = new CatalogServer(books);
        String base = catalogue.start();
        List<String> toasts = new ArrayList<>();
        try {
            PartnerBookstoreActivity store = Robolectric.buildActivity(PartnerBookstoreActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = store.webView;
            // The book count before the clicks; it must be the same afterwards, so no click added
            // a book.
            int bookCount = store.getApplicationInstance().getReaderStore().getAllBookInfos().size();
            for (String name : names) {
                // .acsm names get the ticket XML. Any other name gets a licence whose publication
                // link points to Book.epub on the same server, a file that is never written.
                FileUtils.writeStringToFile(new File(books, name), name.endsWith(".acsm") ? "<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"/>"
                        : "{\"id\":\"" + name + "\",\"links\":[{\"rel\":\"publication\",\"href\":\"" + base + "/books/Book.epub\"}]}", "UTF-8");
                int shown = ShadowToast.shownToastCount();
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/books/" + name));
                shadowOf(Looper.getMainLooper()).idle();
                // Each click must end with exactly one new toast, not a task that repeats.
                assertEquals(shown + 1, ShadowToast.shownToastCount());
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            assertEquals(bookCount, store.getApplicationInstance().getReaderStore().getAllBookInfos().size());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the catalogue server
            // running.
            catalogue.stop();
        }
        return toasts;
    }

    @Test
    public void licenceLinksFetchedOnceEach() throws Exception {
        // one download and one answer each (not the task run again and again): the licence, which
        // the LCP library refuses, is no book
        String failed = RuntimeEnvironment.getApplication().getString(R.string.downloading_error);
        // Each licence gives a single download error, once per link.
        assertEquals(List.of(failed, failed), clickLinksServed("Book_one.lcpl", "Book_two.lcpl"));
    }

    @Test
    public void ticketLinkServedWithoutItsTypeReachesTheDrmCheck() {
        PartnerBookstoreActivity store = Robolectric.buildActivity(PartnerBookstoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = store.webView;
        // The path under "/untyped/" is served with the generic content type.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:" + server.getAddress().getPort() + "/untyped/ticket.acsm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.drm_error_deviceNotActivated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketLinksServedWithTheirTypeReachTheDrmCheck() throws Exception {
        String notActivated = RuntimeEnvironment.getApplication().getString(R.string.drm_error_deviceNotActivated);
        // Both tickets, served by the catalogue server, end at the DRM check with the same
        // message.
        assertEquals(List.of(notActivated, notActivated), clickLinksServed("Ticket_one.acsm", "Ticket_two.acsm"));
    }
}
