/*
 * Tests the purchases screen against a cloud server that a rule runs for each test, with purchases
 * added per account. signInWithPurchases starts the app once, signs up an account, adds its
 * purchases on the server and stores the login's subscription so the app counts as signed in. The
 * screen's listed titles are then read from its adapter. One test filters by store from the side
 * panel, one opens the screen from the catalogues home, and one downloads a book twice from a
 * local catalogue server while watching the row's progress bar through the screen's progress
 * broadcasts.
 */
package com.ixrovel.android.purchases.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.DownloadActivity;
import com.ixrovel.android.opds.activities.CatalogueScreensTest;
import com.ixrovel.android.opds.activities.OpdsHomeActivity;
import com.ixrovel.android.opds.filter.PurchaseFilter;
import com.ixrovel.android.opds.utils.OpdsCollection;
import com.ixrovel.android.purchases.model.PurchaseItem;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.opds.CatalogServer;

/**
 * The account's store purchases, listed from the cloud (the server's stand-in, reached through the
 * app's own address) and filtered by store from the side panel; a purchased book downloaded again
 * shows its progress on its row's bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class MyPurchasesTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    /**
     * Holds the served book files and is deleted after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs everything posted to the main looper, which is where the screens deliver their loaded
     * data.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns titles in the adapter's order, so the assertions also check the listing order.
     */
    private static List<String> titles(MyPurchasesActivity screen) {
        List<String> titles = new ArrayList<>();
        for (Object item : screen.booksAdapter.getItems()) {
            titles.add(((PurchaseItem) item).getTitle());
        }
        return titles;
    }

    /**
     * The app started once (its services ready), then signed in to a new account that bought these
     * books (each: title, store, reference in the store).
     */
    private void signInWithPurchases(String login, String[]... purchases) {
        // Building the screen once starts the app and its services, which getCloudService below
        // needs.
        Robolectric.buildActivity(MyPurchasesActivity.class).setup();
        idle();
        CloudService cloud = ((BookariApplication) RuntimeEnvironment.getApplication()).getCloudService();
        cloud.signup(login, login + "@example.com", "secret1");
        // Each purchase row holds a title, a store name and a store reference, and is added on the
        // server under the login.
        for (String[] purchase : purchases) {
            serverRule.server.addPurchase(login, purchase[0], purchase[1], purchase[2]);
        }
        // The subscription returned by login is stored, which signs the app in for the screens
        // built later.
        cloud.storeSubscription(cloud.login(login, "secret1", null, null, null, null, null, null, null).subscription);
    }

    @Test
    public void purchasesListedThenFilteredByStore() {
        signInWithPurchases("alice1", new String[]{"Lektion 1", "Store A", "a-1"}, new String[]{"Lektion 2", "Store B", "b-2"});

        MyPurchasesActivity screen = Robolectric.buildActivity(MyPurchasesActivity.class).setup().get();
        idle();
        // The purchases are listed in the order they were added.
        assertEquals(List.of("Lektion 1", "Lektion 2"), titles(screen));

        RecyclerView filters = screen.findViewById(com.ixrovel.assimil.de.en_uk.german.R.id.listview);
        // Lays out the side panel so that its rows exist as children to click.
        CatalogueScreensTest.layOut(filters);
        List<String> stores = new ArrayList<>();
        for (Object filter : ((com.ixrovel.android.purchases.adapters.PurchasedFilterAdapter) filters.getAdapter()).getItems()) {
            stores.add(((PurchaseFilter) filter).storeName);
        }
        // The panel starts with the show-all entry, followed by one entry per store.
        assertEquals(List.of(screen.getString(com.ixrovel.assimil.de.en_uk.german.R.string.show_all_books), "Store A", "Store B"), stores);

        // Child 2 is Store B, so only its purchase remains.
        filters.getChildAt(2).performClick();
        idle();
        assertEquals(List.of("Lektion 2"), titles(screen));
        // Child 0, show all, brings every purchase back.
        filters.getChildAt(0).performClick();
        idle();
        assertEquals(List.of("Lektion 1", "Lektion 2"), titles(screen));
    }

    @Test
    public void purchasesOpenedFromTheCataloguesHome() {
        signInWithPurchases("bob1", new String[]{"Lektion 3", "Store A", "a-3"}, new String[]{"Lektion 4", "Store A", "a-4"});

        OpdsHomeActivity home = Robolectric.buildActivity(OpdsHomeActivity.class).setup().get();
        idle();
        ListView list = home.findViewById(R.id.listview);
        for (int position = 0; position < list.getCount(); position++) {
            Object row = list.getItemAtPosition(position);
            // Only the collection row titled with the purchases string is clicked; other rows are
            // skipped.
            if (row instanceof OpdsCollection && home.getString(R.string.my_purchases).equals(((OpdsCollection) row).title)) {
                // The click goes through the list's item listener with a freshly built row view,
                // as a tap would.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
            }
        }
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MyPurchasesActivity.class.getName(), opened.getComponent().getClassName());
        // The purchases screen is built from the started intent, so it receives the extras set by
        // the home screen.
        MyPurchasesActivity screen = Robolectric.buildActivity(MyPurchasesActivity.class, opened).setup().get();
        idle();
        assertEquals(List.of("Lektion 3", "Lektion 4"), titles(screen));
    }

    @Test
    public void purchasedBookDownloadedAgainShowsItsBar() throws Exception {
        signInWithPurchases("carol1", new String[]{"Lektion 5", "Store A", "a-5"});
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        // the test's book of 200 kB, served here
        File books = folder.newFolder("books");
        CatalogueScreensTest.writeBookOf200kB(new File(books, "Purchased_book.epub"), 5);
        CatalogServer server = new CatalogServer(books);
        // start returns the server's base address, and the book is served under /books.
        String url = server.start() + "/books/Purchased_book.epub";
        // The finally block stops the local server even when an assertion fails.
        try {
            Intent download = DownloadActivity.createUriIntent(app, Uri.parse(url), true);
            // The first download stores the book in the reader store under its URL.
            Robolectric.buildActivity(DownloadActivity.class, download).setup();
            idle();
            // the purchase is this book: the test gives it the refInStore (no download in this edition sets one)
            BookInfos book = app.getReaderStore().findByUrl(url);
            book.refInStore = "a-5";
            app.getReaderStore().save(book);

            MyPurchasesActivity screen = Robolectric.buildActivity(MyPurchasesActivity.class).setup().get();
            idle();
            assertEquals(List.of(book.getTitle()), titles(screen));
            RecyclerView rows = screen.findViewById(R.id.book_gridview);
            List<Integer> shown = new ArrayList<>();
            // Records the first row's bar visibility at each progress broadcast.
            screen.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // after the screen's own receiver: the row laid out, its bar shown or not
                    shown.add(barVisibility(rows));
                }
            }, new IntentFilter("INTENT_STORED_FILE_PROGRESS_NOTIFY"));

            // Downloading the same URL again is what broadcasts progress for the purchased row.
            Robolectric.buildActivity(DownloadActivity.class, download).setup();
            idle();
            // At least one broadcast must have found the bar shown; the recorded list serves as
            // the failure message.
            assertTrue(shown.toString(), shown.contains(View.VISIBLE));
            // Once the download ends, the bar is hidden again.
            assertEquals(View.GONE, barVisibility(rows));
        } finally {
            server.stop();
        }
    }

    /**
     * Lays the rows out first so that the child reflects the adapter's latest data, then reads the
     * first row's progress bar; at least one row must exist.
     */
    private static int barVisibility(RecyclerView rows) {
        CatalogueScreensTest.layOut(rows);
        return rows.getChildAt(0).findViewById(R.id.download_progress).getVisibility();
    }
}
