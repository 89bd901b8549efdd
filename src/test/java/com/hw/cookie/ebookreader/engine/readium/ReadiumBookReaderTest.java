/*
 * Opens a bundled EPUB with ReadiumBookReader and checks what the reader reports. This covers the
 * title, the page count, the table of contents with its locations and page numbers, the start
 * position, and moves by location and by page. The serve helper fakes one web view request and
 * reads back the status and body written into a prepared response, both for a chapter and for an
 * unknown path. Each test opens its own reader, so moves made in one test do not carry over to
 * another.
 */
package com.hw.cookie.ebookreader.engine.readium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.google.common.collect.LinkedListMultimap;
import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.ixrovel.android.reader.presenters.webview.xpub.HeadInjectingPresenter;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.launcher.a.b_2;
import org.readium.sdk.android.launcher.a.d_2;
import org.readium.sdk.android.launcher.a.e;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/** The course book read by the Readium engine: its title, table of contents, pages and chapters as served to the web view. */
@RunWith(RobolectricTestRunner.class)
public class ReadiumBookReaderTest {

    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    private static final String COURSE_BOOK = "src/main/assets/3247_9782700562491.epub";

    private static ReadiumBookReader open() {
        ReadiumBookReader reader = new ReadiumBookReader();
        // open returns the mode it actually reached, so any result other than COMPLETE fails the
        // test before the reader is used.
        assertEquals(BookReader.OpenMode.COMPLETE, reader.open(COURSE_BOOK, BookReader.OpenMode.COMPLETE));
        return reader;
    }

    /** What the web view gets for a path of the book's base URL, through the xpub page's injector. */
    private static String serve(ReadiumBookReader reader, String path, int[] status) throws IOException {
        // The response starts as 200 with no data, and the call below overwrites its status and
        // body, so the values read afterwards are what the request produced.
        WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8", 200, "OK", new HashMap<>(), null);
        new b_2(RuntimeEnvironment.getApplication(), reader.bookPackage, true, new HeadInjectingPresenter(true), null, null, null)
                .a(new d_2(path, LinkedListMultimap.create(), "GET"), new e(new HashMap<>(), response));
        // The status is handed back through a one-element array because the return value is
        // already used for the body.
        status[0] = response.getStatusCode();
        // The body is read as UTF-8, the same encoding the response was created with.
        return IOUtils.toString(response.getData(), StandardCharsets.UTF_8);
    }

    @Test
    public void courseBookShowsTitleTableOfContentsAndFirstChapter() throws IOException {
        ReadiumBookReader reader = open();
        assertEquals("German Course: First Steps", reader.getBookmarkTitle());
        assertEquals(3, reader.getTotalPages());

        List<NavigationItem> toc = reader.getNavigationTable(BookReader.NavigationTableType.TOC);
        assertEquals(3, toc.size());
        assertEquals("Lesson 1: Greetings", toc.get(0).getTitle());
        assertEquals("Lesson 3: At the café", toc.get(2).getTitle());
        // ReadiumLocation parses the location string, and its idref names the spine item: lesson3
        // for the third entry.
        assertEquals("lesson3", new ReadiumLocation(toc.get(2).getLocation()).idref);
        // Page numbers are doubles, and the delta 0 requires exactly 3.0, the last of the 3 pages.
        assertEquals(3.0, toc.get(2).getPageNumber(), 0);

        // The first chapter is opened first, and served with the xpub script at the start of its head.
        assertEquals("lesson1", new ReadiumLocation(reader.getPageStartPosition()).idref);
        int[] status = new int[1];
        // The request path is the first spine item's href under the root, which is how the web
        // view would ask for the first chapter.
        String chapter = serve(reader, "/" + reader.bookPackage.getSpineItems().get(0).getHref(), status);
        assertEquals(200, status[0]);
        assertTrue(chapter.contains("<h1>Lesson 1: Greetings</h1>"));
        // (?s) lets .* span line breaks; the pattern requires the head to open with the xpub.css
        // link, followed by the public_api.js script.
        assertTrue(chapter.matches("(?s).*<head><link [^>]*/xpub-js/xpub.css[^>]*/><script [^>]*/xpub-js/public_api.js.*"));

        // A path that is not in the book gets a 404 status; the returned body is ignored.
        serve(reader, "/missing.xhtml", status);
        assertEquals(404, status[0]);
    }

    @Test
    public void tableOfContentsEntryAndPageTurnsMoveThePosition() {
        ReadiumBookReader reader = open();
        List<NavigationItem> toc = reader.getNavigationTable(BookReader.NavigationTableType.TOC);

        // The last entry's location puts the reader on page 3 of 3, so there is no next page and
        // gotoNextPage returns false.
        assertTrue(reader.gotoLocation(toc.get(2).getLocation()));
        assertEquals(3.0, reader.getCurrentPageNumber(), 0);
        assertFalse(reader.hasNextPage());
        assertFalse(reader.gotoNextPage());
        assertTrue(reader.gotoPreviousPage());
        // One page back lands on lesson2, and a bookmark created now records that position.
        assertEquals("lesson2", new ReadiumLocation(reader.createBookmark().location).idref);
        // A location that cannot be parsed is refused and leaves the position on page 2.
        assertFalse(reader.gotoLocation("not a location"));
        assertEquals(2.0, reader.getCurrentPageNumber(), 0);
    }

    @Test
    public void fileThatIsNoEpubIsNotOpened() throws IOException {
        // An empty temporary file with an .epub suffix; open reaches only CLOSED and records
        // ERROR_UNKNOWN as the last error.
        File notEpub = File.createTempFile("not-an-epub", ".epub");
        ReadiumBookReader reader = new ReadiumBookReader();
        assertEquals(BookReader.OpenMode.CLOSED, reader.open(notEpub.getPath(), BookReader.OpenMode.COMPLETE));
        assertEquals(RmsdkErrorType.ERROR_UNKNOWN, reader.getLastError());
        assertTrue(reader.isDocumentClosed());
    }
}
