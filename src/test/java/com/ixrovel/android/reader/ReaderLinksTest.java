/*
 * Robolectric tests of how the reader handles links from its pages, and of a saved web page opened
 * as a book. The first test takes the WebViewClient and WebChromeClient the reader installed on
 * its page WebView and calls them directly. It checks which URLs stay in the page, which start
 * another activity, and how footnote alerts become dialogs. The second saves a book record that
 * points to an HTML file and checks that the intent factory routes it to the web page screen,
 * which loads the file, or finishes when the book id is unknown.
 */
package com.ixrovel.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.DownloadActivity;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.activities.WebPageActivity;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.hw.cookie.ebookreader.service.BookCollection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Links and footnotes of the course pages, and a saved web page read as a book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderLinksTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** A link of the book stays in the page, another (or a mail link) leaves for its app, a footnote shows its text once. */
    @Test
    public void linksOfThePageAndFootnotes() throws InterruptedException {
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://1"))).setup().get();
        ReaderPresenter presenter = reader.getPresenter();
        // Waits up to ten seconds for a marker task queued behind the book's loading, then drains
        // the main looper.
        CountDownLatch done = new CountDownLatch(1);
        presenter.startTask("settle", done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The cast requires the reader view to be the Readium one; it fails otherwise.
        WebView page = ((ReadiumReaderView) presenter.getReaderView()).getWebView();
        WebViewClient links = shadowOf(page).getWebViewClient();

        // false lets the WebView load the link itself: a page of the book on the local address
        // stays in the page, and no activity starts.
        assertFalse(links.shouldOverrideUrlLoading(page, "http://127.0.0.1/OEBPS/lesson2.xhtml#dialog"));
        assertNull(shadowOf(reader).getNextStartedActivity());

        // true means the reader took the link: an outside web address goes out as ACTION_VIEW with
        // the same host and path.
        assertTrue(links.shouldOverrideUrlLoading(page, "https://www.example.org/grammar"));
        Intent outside = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("www.example.org", outside.getData().getHost());
        assertEquals("/grammar", outside.getData().getPath());
        // A mail link opens the mail app on its address.
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:kurs@example.org"));
        assertEquals("mailto:kurs@example.org", shadowOf(reader).getNextStartedActivity().getDataString());

        // A book offered by the page is downloaded from its http address.
        assertTrue(links.shouldOverrideUrlLoading(page, "ixrovel-acquisition://shop.example/books/lesson4.epub"));
        // The acquisition scheme is replaced with http, keeping host and path, and the download
        // screen gets that as its data.
        Intent download = shadowOf(reader).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("http://shop.example/books/lesson4.epub", download.getData().toString());

        // Footnotes arrive as JavaScript alerts whose message is JSON with title and content; the
        // content becomes the dialog's message.
        WebChromeClient alerts = shadowOf(page).getWebChromeClient();
        // The result's callback does nothing, since the test reads only the dialog.
        JsResult answered = new JsResult(result -> { });
        // true means the alert was handled by the reader rather than left to the WebView.
        assertTrue(alerts.onJsAlert(page, "http://127.0.0.1/", "{\"title\":\"1\",\"content\":\"Sie: the polite you.\"}", answered));
        Dialog footnote = ShadowDialog.getLatestDialog();
        assertTrue(footnote.isShowing());
        assertEquals("Sie: the polite you.", ((TextView) footnote.findViewById(android.R.id.message)).getText().toString());
        // While one is shown, another footnote is not shown; a message without text shows none.
        alerts.onJsAlert(page, "http://127.0.0.1/", "{\"title\":\"2\",\"content\":\"du: the familiar you.\"}", new JsResult(result -> { }));
        // The latest dialog is still the first footnote, so the second alert opened nothing while
        // it was shown.
        assertEquals(footnote, ShadowDialog.getLatestDialog());
        footnote.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // A message that is not JSON opens no dialog; the latest is still the dismissed footnote.
        alerts.onJsAlert(page, "http://127.0.0.1/", "not a note", new JsResult(result -> { }));
        assertEquals(footnote, ShadowDialog.getLatestDialog());
        presenter.close();
    }

    /** A web capture opens its saved page; a book that can't be found closes the screen. */
    @Test
    public void webCaptureOpensItsSavedPage() throws Exception {
        // Creating the library activity sets up the application whose reader store the record is
        // saved to.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = (BookariApplication) library.getApplication();
        File saved = folder.newFile("wetter.html");
        Files.write(saved.toPath(), "<html><body><h1>Das Wetter</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        // The record has a title, the saved file's path and the three dates, all set to the same
        // moment.
        BookInfos capture = new BookInfos();
        capture.setTitle("Das Wetter");
        capture.setFilePath(saved.getAbsolutePath());
        Date now = new Date();
        capture.setCreated(now);
        capture.setLastAccess(now);
        capture.setLastEdit(now);
        ((BookCollection) app.getReaderStore()).save(capture);

        // The factory's choice of screen for this record is checked, not assumed.
        Intent open = BookIntentFactory.create(library, capture, null);
        assertEquals(WebPageActivity.class.getName(), open.getComponent().getClassName());
        WebPageActivity screen = Robolectric.buildActivity(WebPageActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = screen.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.webview_widget);
        // The screen loads the saved file by its file URI.
        assertEquals(Uri.fromFile(saved).toString(), shadowOf(web).getLastLoadedUrl());
        assertFalse(screen.isFinishing());

        // BOOK_ID 9999 matches no saved book, so the screen finishes itself instead of showing a
        // page.
        Intent unknown = new Intent(app, WebPageActivity.class).putExtra("BOOK_ID", 9999);
        WebPageActivity none = Robolectric.buildActivity(WebPageActivity.class, unknown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());
    }
}
