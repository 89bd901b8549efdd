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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The partner bookstore: its home page opens in the web view; a link to an ACSM ticket is caught
 * and fetched by the app (here a server without the ticket: the download error shows), while a
 * plain page link stays in the web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class PartnerBookstoreActivityTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    private HttpServer server;
    private final List<String> requested = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void homePageOpensAndTicketLinksAreCaught() {
        PartnerBookstoreActivity store = Robolectric.buildActivity(PartnerBookstoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = store.webView;
        assertEquals(BookariServiceUrl.STORE_ASSIMIL.url, shadowOf(web).getLastLoadedUrl());

        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/catalogue.html"));
        assertTrue(requested.isEmpty());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/ticket.acsm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/ticket.acsm", requested.get(0));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(store.getString(R.string.downloading_error), message.getText().toString());
    }
}
