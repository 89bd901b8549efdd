/*
 * Shows a campaign popup whose page comes from a fake server acting as the app's HTTP proxy, and
 * checks that the popup appears only once. A loopback server answers the marketing request with
 * one campaign (id 7) pointing at PAGE, answers PAGE itself with 200, and refuses everything else
 * with 403. The test opens the home screen and runs the main looper. It then checks that the shown
 * alert's web view loaded PAGE, that the marketing manager recorded id 7 as shown, and that a
 * clicked link becomes an ACTION_VIEW intent. Finally it closes the popup and opens the home
 * screen again to check that no web-view popup returns. setUp must finish before any activity
 * starts, because the proxy system properties are read when connections are made; tearDown clears
 * them again.
 */
package com.ixrovel.android.license.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A marketing campaign named by the licence host (a local server on this machine, reached as the
 * app's HTTP proxy): its page shows in a popup on a tab, once; a link of the page opens in the
 * browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class MarketingPopupTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    /**
     * The campaign's contentUrl. Every request goes through the proxy, so the server sees absolute
     * request URIs, which is why the handler matches this page with startsWith.
     */
    private static final String PAGE = "http://campaign.example/offer.html";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // One campaign with id 7, the id later asked about through isShown(7); the body is
            // built for every request but written only for the marketing call.
            byte[] body = ("[{\"id\":7,\"beginDate\":\"01/01/2026\",\"endDate\":\"31/12/2030\",\"contentUrl\":\"" + PAGE + "\"}]")
                    .getBytes(StandardCharsets.UTF_8);
            // contains, not equals, because a proxied request URI carries the scheme and host in
            // front of the path.
            if (uri.contains("/api/marketing")) {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // The campaign page answers; the licence and version calls are refused.
                exchange.sendResponseHeaders(uri.startsWith(PAGE) ? 200 : 403, -1);
            }
            // Closing ends the exchange in both branches, including the bodiless one.
            exchange.close();
        });
        server.start();
        // An empty non-proxy list leaves no host exempt, so every HTTP call of the app reaches
        // this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM don't send requests to this server's port
        // after it stops.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Returns the last AlertDialog in the shown-dialogs list that is still showing, or null when
     * there is none.
     */
    private static AlertDialog shownAlert() {
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                alert = (AlertDialog) dialog;
            }
        }
        return alert;
    }

    @Test
    public void campaignPageShowsOnceAndItsLinksOpenInTheBrowser() {
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs the work posted to the main looper during setup; the popup is expected to be
        // showing after this.
        shadowOf(Looper.getMainLooper()).idle();

        // Taken as non-null; if no alert showed, the next line throws.
        AlertDialog popup = shownAlert();
        WebView page = popup.findViewById(R.id.webview_widget);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertTrue(app.getMarketingManager().isShown(7));

        // A true return means the web view does not load the link itself, and the link is handed
        // to an activity instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://campaign.example/buy"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://campaign.example/buy", browser.getDataString());

        // Closes the popup, then idles so the dismissal finishes before the second home screen
        // starts.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server still offers campaign 7 here, so only its recorded shown state keeps the
        // popup away.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog next = shownAlert();
        // Passes when no alert is showing at all, or when the alert that is showing has no
        // campaign web view.
        assertTrue(next == null || next.findViewById(R.id.webview_widget) == null);
    }
}
