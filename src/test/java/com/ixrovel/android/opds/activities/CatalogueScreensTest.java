/*
 * Drives the catalogue, library and details screens under Robolectric against a CatalogServer that
 * setUp starts on port 80 at the address the licensing URL's host resolves to, serving a per-test
 * "books" folder. Each test builds an activity, by intent or directly, then calls idle() to drain
 * the main looper so queued loads and callbacks finish before its assertions. setOnline replaces
 * the static network provider, and tearDown stops the server and nulls that provider so neither
 * carries into the next test. The helpers layOut, libraryRows and shownBars measure RecyclerViews
 * so their rows exist as children, while rows and pressRowButton read and click the catalogue
 * home's list.
 */
package com.ixrovel.android.opds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.ui.adapters.BookViewHolder;
import com.ixrovel.android.opds.actions.DownloadClickListener;
import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.android.opds.utils.OpdsCollection;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.BookariServiceUrl;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.util.network.NetworkUtils;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stub.opds.CatalogServer;

/**
 * The catalogue screens against the local catalogue server, reached at the licensing host that the
 * app asks for its catalogue list (the test JVM's hosts file maps it to this machine): the catalogue home's stores, a feed
 * browsed down to an entry's details, a book downloaded into the library (and the open library told of
 * it, and of the progress of a book downloaded again, on its row's bar), and the no-internet
 * prompt, and a broken feed's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class CatalogueScreensTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Each test gets a fresh root, so files written under "books/" in one test are gone in the
     * next; the server serves that folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CatalogServer server;
    /**
     * Returned by server.start and prefixed to feed paths such as "/opds/all"; downloads are
     * looked up by URLs built on it, e.g. base + "/books/Sample_book.epub".
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        File books = folder.newFolder("books");
        try (InputStream epub = RuntimeEnvironment.getApplication().getAssets().open("3247_9782700562491.epub")) {
            // Stored under this name, the book is the entry the tests expect to be titled "Sample
            // book", and bookDownloadedIntoTheLibrary looks it up by this file name.
            FileUtils.copyInputStreamToFile(epub, new File(books, "Sample_book.epub"));
        }
        server = new CatalogServer(books);
        String host = URI.create(BookariServiceUrl.LICENSING.url).getHost();
        // The server listens on port 80 at that host's resolved address, so the app's own URLs for
        // the licensing host reach this local server.
        base = server.start(new InetSocketAddress(InetAddress.getByName(host), 80), host);
    }

    @After
    public void tearDown() {
        server.stop();
        // The provider is a static field; nulling it keeps one test's online or offline choice
        // from reaching the next.
        NetworkUtils.provider = null;
    }

    private static void idle() {
        // Runs every task posted to the main looper until none is left, so work an action posted
        // to the main thread has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setOnline(boolean online) {
        // Both the connected and the Wi-Fi checks return the same flag, so online false makes the
        // app see no network of any kind.
        NetworkUtils.provider = new NetworkUtils.Provider() {
            @Override
            public boolean isConnected() {
                return online;
            }

            @Override
            public boolean isWifiConnected() {
                return online;
            }
        };
    }

    private OpdsViewerActivity openFeed(String path) {
        return openFeedAt(base + path);
    }

    private static OpdsViewerActivity openFeedAt(String url) {
        // The URL extra is the feed loaded on creation; setup() runs create, start and resume, and
        // the idle below lets that load land so currentDocument is set on return.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpdsViewerActivity.class)
                .putExtra("URL", url).putExtra("FROM_IXROVEL", true);
        OpdsViewerActivity viewer = Robolectric.buildActivity(OpdsViewerActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    @Test
    public void catalogueHomeListsTheStores() {
        setOnline(true);
        OpdsHomeActivity home = Robolectric.buildActivity(OpdsHomeActivity.class).setup().get();
        idle();

        ListAdapter adapter = ((ListView) home.findViewById(R.id.listview)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only OpdsCollection items are collected, so any other kind of adapter item is
            // skipped rather than cast; the assertion messages print the titles found.
            if (item instanceof OpdsCollection) {
                rows.add(((OpdsCollection) item).title);
            }
        }
        assertTrue(rows.toString(), rows.contains(home.storesCategoryTitle));
        assertTrue(rows.toString(), rows.contains("Local catalogue"));
        assertTrue(rows.toString(), rows.contains(home.myFeedsCategoryTitle));
    }

    @Test
    public void suggestedStoresShownAndOpened() {
        setOnline(true);
        // One STORE and two SUGGESTED_STORE entries, with priorities 3 and 2; the suggestion strip
        // below is expected to hold only the two suggested ones, "Shop one" at position 0 and
        // "Shop two" at position 1.
        server.setFeedList("[{\"name\":\"Local catalogue\",\"url\":\"" + base + "/opds\",\"type\":\"STORE\",\"priority\":1},"
                + "{\"name\":\"Shop one\",\"url\":\"" + base + "/opds/all\",\"type\":\"SUGGESTED_STORE\",\"priority\":3},"
                + "{\"name\":\"Shop two\",\"url\":\"" + base + "/opds/search?q=sample\",\"type\":\"SUGGESTED_STORE\",\"priority\":2}]");
        OpdsHomeActivity home = Robolectric.buildActivity(OpdsHomeActivity.class).setup().get();
        idle();

        HorizontalListView stores = home.findViewById(R.id.suggested_stores);
        assertEquals(2, stores.getAdapter().getCount());
        View second = stores.getAdapter().getView(1, null, stores);
        assertEquals("Shop one", ((TextView) stores.getAdapter().getView(0, null, stores).findViewById(R.id.title_view)).getText().toString());
        assertEquals("Shop two", ((TextView) second.findViewById(R.id.title_view)).getText().toString());
        // Clicking position 1 must start a screen whose URL extra is the second suggestion's
        // search URL.
        stores.performItemClick(second, 1, 1);
        assertEquals(base + "/opds/search?q=sample", shadowOf(home).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void ticketsFromTheCatalogueReachTheDrmCheck() throws Exception {
        for (String name : new String[]{"Ticket_one.acsm", "Ticket_two.acsm"}) {
            // Each ticket holds only an empty fulfillment token element, added beside the sample
            // book in the served folder.
            FileUtils.writeStringToFile(new File(folder.getRoot(), "books/" + name), "<fulfillmentToken xmlns=\"http://ns.adobe.com/adept\"/>", "UTF-8");
        }
        OpdsViewerActivity viewer = openFeed("/opds/all");
        RecyclerView list = viewer.bookRecyclerView;
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt
        // would return null.
        layOut(list);
        BookariApplication app = (BookariApplication) viewer.getApplication();
        // Counts taken before the clicks, so the last checks prove exactly two toasts were added
        // and no book was stored.
        int books = app.getReaderStore().getAllBookInfos().size(), toasts = ShadowToast.shownToastCount();
        for (int row = 1; row <= 2; row++) {
            // Rows 1 and 2 are clicked, and the first child of each row's button group is taken as
            // its download button.
            View download = ((ViewGroup) list.getChildAt(row).findViewById(R.id.buttons)).getChildAt(0);
            download.performClick();
            idle();
            assertEquals(viewer.getString(R.string.drm_error_deviceNotActivated), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(books, app.getReaderStore().getAllBookInfos().size());
    }

    @Test
    public void feedBrowsedAndEntryDetailsShown() {
        OpdsViewerActivity viewer = openFeed("/opds");
        assertEquals("Local catalogue", viewer.currentDocument.getTitle());
        OpdsEntry all = viewer.currentDocument.getEntries().get(0);
        assertEquals("All books", all.getTitle());

        // A navigation entry is opened as a new feed, loaded in the background, hence the idle
        // before reading currentDocument.
        viewer.openEntry(all);
        idle();
        assertTrue(viewer.currentDocument.isAcquisition());
        OpdsEntry book = viewer.currentDocument.getEntries().get(0);
        assertEquals("Sample book", book.getTitle());

        // An acquisition entry starts the details screen instead; that intent is captured and used
        // to build the screen here.
        viewer.openEntry(book);
        Intent details = shadowOf(viewer).getNextStartedActivity();
        assertEquals(OpdsBookInfosActivity.class.getName(), details.getComponent().getClassName());
        // The controller is kept so the same screen can be recreated below.
        ActivityController<OpdsBookInfosActivity> shown = Robolectric.buildActivity(OpdsBookInfosActivity.class, details).setup();
        idle();
        assertEquals("Sample book", ((TextView) shown.get().findViewById(R.id.title_view)).getText().toString());
        assertEquals("Local author", ((TextView) shown.get().findViewById(R.id.author)).getText().toString());
        // a rotation rebuilds the screen on the same entry
        shown.recreate();
        idle();
        assertEquals("Sample book", ((TextView) shown.get().findViewById(R.id.title_view)).getText().toString());
    }

    @Test
    public void bookDownloadedIntoTheLibrary() {
        OpdsViewerActivity viewer = openFeed("/opds/all");
        OpdsEntry book = viewer.currentDocument.getEntries().get(0);
        View button = new View(viewer);
        button.setTag(new EntryTag(book, book.getMainLink()));

        new DownloadClickListener(viewer, viewer.client).onClick(button);
        idle();

        BookariApplication app = (BookariApplication) viewer.getApplication();
        // A non-null result means the downloaded file was recorded in the store under its download
        // URL.
        assertNotNull(app.getReaderStore().findByUrl(base + "/books/Sample_book.epub"));
    }

    @Test
    public void downloadsReachTheOpenLibrary() throws Exception {
        // two books of 200 kB (the sample's entries and an image), whose download is told in steps
        for (String name : new String[]{"Sample_book.epub", "Second_book.epub"}) {
            // Sample_book.epub replaces the copy written in setUp; the name's length seeds the
            // random image bytes.
            writeBookOf200kB(new File(folder.getRoot(), "books/" + name), name.length());
        }
        // Opened and kept open before any download, so its own receiver is registered when the
        // store sends its notices.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        idle();
        RecyclerView rows = library.findViewById(R.id.list_view);
        // Row count before the downloads, so the check below expects exactly two more.
        int before = rows.getAdapter().getItemCount();
        List<Intent> progress = new ArrayList<>();
        List<Integer> barShown = new ArrayList<>();
        // Records every progress notice and, at that moment, the ids of the books whose row bar is
        // visible.
        library.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent);
                // after the library's own receiver: the rows laid out, whose bar shows
                barShown.addAll(shownBars(rows));
            }
        }, new IntentFilter("INTENT_STORED_FILE_PROGRESS_NOTIFY"));

        OpdsViewerActivity viewer = openFeed("/opds/all");
        RecyclerView list = viewer.bookRecyclerView;
        layOut(list);
        // Clicks the download buttons of the first two rows of the served list.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) list.getChildAt(i).findViewById(R.id.buttons)).getChildAt(0).performClick();
            idle();
        }
        // The library, left open, reloaded on the store's notice: both books are listed.
        assertEquals(before + 2, ((RecyclerView) library.findViewById(R.id.list_view)).getAdapter().getItemCount());
        // The first downloads sent no progress notice; only the downloads repeated below are
        // expected to.
        assertTrue(progress.isEmpty());

        // Downloaded again (confirmed): the progress goes to each book's row.
        BookariApplication app = (BookariApplication) viewer.getApplication();
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) list.getChildAt(i).findViewById(R.id.buttons)).getChildAt(0).performClick();
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent last = progress.get(progress.size() - 1);
            // The book id comes from the store by the row entry's main link; the defaults -1 and 0
            // make a notice without these extras fail.
            assertEquals(app.getReaderStore().findByUrl(viewer.currentDocument.getEntries().get(i).getMainLink().href).id.intValue(), last.getIntExtra("BOOK_ID", -1));
            assertEquals(100, last.getIntExtra("PROGRESS", 0));
            // the row's bar showed while the download ran, and is hidden once it ended
            assertTrue(barShown.contains(last.getIntExtra("BOOK_ID", -1)));
            // Checked right after the idle, when the download has ended.
            assertTrue(shownBars(rows).isEmpty());
        }
    }

    /** A book of 200 kB (the course book's entries and an image of random bytes), whose download is told in steps. */
    public static void writeBookOf200kB(File file, long seed) throws Exception {
        try (ZipInputStream in = new ZipInputStream(RuntimeEnvironment.getApplication().getAssets().open("3247_9782700562491.epub"));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // A new ZipEntry carries only the name; reusing the source entry would also carry
                // its compressed size, which ZipOutputStream checks against what it writes and can
                // throw on.
                out.putNextEntry(new ZipEntry(entry.getName()));
                // ZipInputStream ends its stream at the current entry's end, so this copies one
                // entry's bytes only.
                IOUtils.copy(in, out);
            }
            // 200 * 1024 = 204800 random bytes, which don't compress, so the file stays about that
            // size; the seed makes the bytes repeatable.
            byte[] image = new byte[200 * 1024];
            new Random(seed).nextBytes(image);
            out.putNextEntry(new ZipEntry("image.bin"));
            out.write(image);
        }
    }

    /** Lays the list out on a screen 600 wide and 2400 high, which makes its rows. */
    public static void layOut(RecyclerView list) {
        // EXACTLY specs fix the size at 600 by 2400, and layout then creates child views for the
        // rows that fit that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2400);
    }

    /** The library's rows, laid out. */
    public static List<BookViewHolder> libraryRows(RecyclerView rows) {
        // Laid out again first, so the children reflect the adapter's current data.
        layOut(rows);
        List<BookViewHolder> laidOut = new ArrayList<>();
        // Only the laid-out children are read, not every adapter item, and each holder is cast to
        // BookViewHolder.
        for (int i = 0; i < rows.getChildCount(); i++) {
            laidOut.add((BookViewHolder) rows.getChildViewHolder(rows.getChildAt(i)));
        }
        return laidOut;
    }

    /** The ids of the books whose row shows its download bar. */
    private static List<Integer> shownBars(RecyclerView rows) {
        List<Integer> shown = new ArrayList<>();
        for (BookViewHolder row : libraryRows(rows)) {
            if (row.downloadProgress.getVisibility() == View.VISIBLE) {
                shown.add(row.book.id);
            }
        }
        return shown;
    }

    @Test
    public void noInternetPromptWhenOffline() {
        setOnline(false);
        // Offline, opening a feed is expected to show a dialog rather than load it.
        openFeed("/opds");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // android.R.id.message is the view an AlertDialog shows its message in.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connexion), message.getText().toString());
    }

    @Test
    public void brokenFeedToldToTheUser() {
        // The served broken feed must leave no document and give the connection-failed toast.
        OpdsViewerActivity viewer = openFeed("/opds/broken");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_connection_failed), ShadowToast.getTextOfLatestToast());
        assertNull(viewer.currentDocument);
    }

    /** The titles of the catalogue home's rows. */
    private static List<String> rows(OpdsHomeActivity home) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < home.catalogAdapter.getCount(); i++) {
            // Every item is cast to OpdsCollection; an item of another type would throw
            // ClassCastException.
            rows.add(((OpdsCollection) home.catalogAdapter.getItem(i)).title);
        }
        return rows;
    }

    /** Presses the button at the end of the row with this title (add a catalogue, or delete it). */
    private static void pressRowButton(OpdsHomeActivity home, String title) {
        // indexOf gives -1 for a missing title, which the assertion reports with the titles
        // present.
        int row = rows(home).indexOf(title);
        assertTrue(rows(home).toString(), row >= 0);
        // A null convertView makes the adapter build a new row view for that position.
        View view = home.catalogAdapter.getView(row, null, (ListView) home.findViewById(R.id.listview));
        view.findViewById(R.id.more_btn).performClick();
        idle();
    }

    @Test
    public void catalogueAddedThenRemoved() {
        setOnline(false);
        OpdsHomeActivity home = Robolectric.buildActivity(OpdsHomeActivity.class).setup().get();
        idle();
        pressRowButton(home, home.myFeedsCategoryTitle);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stays disabled until both fields are filled in.
        assertFalse(create.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) create.findViewById(R.id.title_view)).setText("My shelf");
        ((EditText) create.findViewById(R.id.url_widget)).setText("127.0.0.1:1/opds/shelf");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rows(home).toString(), rows(home).contains("My shelf"));
        OpdsCatalog stored = home.catalogRepository.getCatalogs().get(0);
        assertEquals("My shelf", stored.title);
        assertEquals("http://127.0.0.1:1/opds/shelf", stored.url);

        pressRowButton(home, "My shelf");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(rows(home).toString(), rows(home).contains("My shelf"));
        // gone from the catalogues stored too: a new screen doesn't list it
        assertFalse(rows(Robolectric.buildActivity(OpdsHomeActivity.class).setup().get()).contains("My shelf"));
    }

    @Test
    public void feedSearchedFromTheSearchBox() {
        OpdsViewerActivity viewer = openFeed("/opds");
        // The search item must be visible on a feed offering search; selecting it opens the search
        // view.
        MenuItem search = ((android.support.v7.widget.Toolbar) viewer.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        viewer.onOptionsItemSelected(search);
        assertTrue(viewer.searchController.searchView.isShown());
        // Passing true submits the query, which loads the search feed titled "Search: sample".
        viewer.searchController.searchView.setQuery("sample", true);
        idle();
        assertEquals("Search: sample", viewer.currentDocument.getTitle());
        assertEquals("Sample book", viewer.currentDocument.getEntries().get(0).getTitle());

        viewer.searchController.searchView.setQuery("nothing-like-it", true);
        idle();
        // A query with no match still sets a document, with an empty entry list.
        assertTrue(viewer.currentDocument.getEntries().isEmpty());
    }

    @Test
    public void searchThatAsksForALoginLeavesOnlyTheLoginShown() throws Exception {
        // a catalogue whose search description is behind a login
        HttpServer members = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        members.createContext("/", exchange -> {
            // Only "/feed" answers, with a navigation feed whose search link points to an
            // OpenSearch description; every other path, that description included, gets 401 with a
            // Basic challenge.
            if (exchange.getRequestURI().getPath().equals("/feed")) {
                byte[] feed = ("<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>members</id><title>Members</title>"
                        + "<link rel=\"search\" href=\"/search.xml\" type=\"application/opensearchdescription+xml\"/></feed>").getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/atom+xml;profile=opds-catalog;kind=navigation");
                exchange.sendResponseHeaders(200, feed.length);
                exchange.getResponseBody().write(feed);
            } else {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"members\"");
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(401, -1);
            }
            exchange.close();
        });
        members.start();
        try {
            OpdsViewerActivity viewer = openFeedAt("http://127.0.0.1:" + members.getAddress().getPort() + "/feed");
            viewer.onOptionsItemSelected(((android.support.v7.widget.Toolbar) viewer.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_search));
            viewer.searchController.searchView.setQuery("sample", true);
            idle();
            List<Dialog> showing = new ArrayList<>();
            // Dialogs already dismissed are also among those returned, so only the ones still
            // showing are counted; exactly one, the login, must remain.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    showing.add(dialog);
                }
            }
            assertEquals(1, showing.size());
            assertEquals(viewer.getString(R.string.connect), ((AlertDialog) showing.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            // In finally, so the server's port is freed even when an assertion fails.
            members.stop(0);
        }
    }

    @Test
    public void protectedCatalogueOpenedAfterTheLogin() {
        OpdsViewerActivity viewer = openFeed("/opds/private");
        // The private feed asks for a login, so no document is shown until one is accepted.
        assertNull(viewer.currentDocument);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.connect), login.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((EditText) login.findViewById(R.id.input_login)).setText("reader");
        ((EditText) login.findViewById(R.id.input_password)).setText("wrong");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // refused again: asked again
        assertNull(viewer.currentDocument);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The wrong password must bring a new, showing login dialog, not leave the first one.
        assertTrue(again != login && again.isShowing());

        ((EditText) again.findViewById(R.id.input_login)).setText("reader");
        ((EditText) again.findViewById(R.id.input_password)).setText("secret");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With "reader" and "secret" accepted, the private feed loads.
        assertEquals("Private books", viewer.currentDocument.getTitle());
    }
}
