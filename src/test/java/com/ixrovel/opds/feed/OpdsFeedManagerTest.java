/*
 * Tests that OpdsFeedManager turns a JSON catalogue list served by CatalogServer into rows of the
 * opds table through OpdsDao, and that later fetches update, delete or keep those rows. Each test
 * gets a fresh in-memory database and a fresh server over its own temporary folder. setUp fills
 * the static CrashReports.reporter and ClientDefaults.instance before the server starts and any
 * fetch runs. The tests check results both through the manager's read methods and through the DAO
 * directly.
 */
package com.ixrovel.opds.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;
import com.ixrovel.android.utils.CrashReporter;
import com.ixrovel.opds.dao.OpdsDao;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsType;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.network.ClientDefaults;
import com.ixrovel.util.network.HeaderProvider;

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

import java.util.Collections;
import java.util.List;

import stub.opds.CatalogServer;

/**
 * The catalogue list fetched from the local catalogue server, kept in the opds table through
 * OpdsDao, ordered by priority, filtered and hidden as the home and store screens read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpdsFeedManagerTest {

    /**
     * Each test gets its own directory, removed after the test; the server's books folder is made
     * inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CatalogServer server;
    private String base;
    private OpdsDao dao;
    private OpdsFeedManager manager;

    @Before
    public void setUp() throws Exception {
        // These are static fields shared by every test in the process, so each setUp sets them
        // again.
        CrashReports.reporter = new CrashReporter(RuntimeEnvironment.getApplication());
        // A header provider that adds no headers and gives no cookie, so requests carry only the
        // client defaults and the test user agent.
        ClientDefaults.instance = new ClientDefaults("test-agent", new HeaderProvider() {
            @Override
            public void addHeaders(String url, HttpRequestBase request) {
            }

            @Override
            public String getCookie(String url) {
                return null;
            }
        });
        server = new CatalogServer(folder.newFolder("books"));
        // start returns the base URL that every list, store and catalogue URL in these tests is
        // built on.
        base = server.start();
        // A null database name makes SQLiteOpenHelper open an in-memory database, so every test
        // starts with an empty opds table; at version 1, onUpgrade is never called.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The opds table as LibraryDataManager.createTables makes it.
                db.execSQL("CREATE TABLE IF NOT EXISTS opds (id INTEGER NOT NULL PRIMARY KEY autoincrement, title varchar(255) DEFAULT NULL, subtitle varchar(255) DEFAULT NULL, uri text,image_url text, category int(11) NOT NULL, editable BOOLEAN NOT NULL, created TIMESTAMP NOT NULL,last_access TIMESTAMP NOT NULL, uuid int(11) default 0, revision int(11) default 0, exclude_keys text DEFAULT NULL, priority int(11) NOT NULL default 0,store_id int(11) default NULL,hidden BOOLEAN NOT NULL default 0, FOREIGN KEY (store_id) REFERENCES store (id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        dao = new OpdsDao(new SQLiteJdbcTemplate(helper));
        manager = new OpdsFeedManager(dao);
    }

    @After
    public void tearDown() {
        // Runs after every test, including the one that has already stopped the server itself.
        server.stop();
    }

    /**
     * Builds one STORE entry of the list JSON whose url is base + "/" + name; for example,
     * store("low", 1) gives the url base + "/low" with priority 1, which is the URI the tests
     * later look the row up by.
     */
    private String store(String name, int priority) {
        return "{\"name\":\"" + name + "\",\"url\":\"" + base + "/" + name + "\",\"type\":\"STORE\",\"priority\":" + priority + "}";
    }

    /**
     * Joins the titles with commas in list order, so comparing the result also checks the order;
     * an empty list gives "".
     */
    private static String titles(List<OpdsCatalog> catalogs) {
        StringBuilder titles = new StringBuilder();
        for (OpdsCatalog catalog : catalogs) {
            titles.append(titles.length() == 0 ? "" : ",").append(catalog.title);
        }
        return titles.toString();
    }

    @Test
    public void catalogueListIsStoredOrderedAndKeptInStep() {
        server.setFeedList("[" + store("low", 1) + "," + store("high", 5)
                + ",{\"name\":\"mine\",\"url\":\"" + base + "/opds\",\"type\":\"CATALOG\"}]");
        // True here means the first fetch stored something: two stores and one catalogue, three
        // rows in all.
        assertTrue(manager.fetchFeed(base + "/feeds.json"));
        // "high" (priority 5) comes before "low" (priority 1), so stores are read back by
        // descending priority; the CATALOG entry appears only in getCatalogs.
        assertEquals("high,low", titles(manager.getFeeds(true, OpdsType.STORE)));
        assertEquals("mine", titles(manager.getCatalogs()));
        assertEquals(3, dao.findAll().size());

        // Nothing changed: nothing to save.
        assertFalse(manager.fetchFeed(base + "/feeds.json"));

        // A store gone from the list is deleted, a changed one updated.
        server.setFeedList("[" + store("high", 7) + "]");
        assertTrue(manager.fetchFeed(base + "/feeds.json"));
        assertEquals("high", titles(manager.getFeeds(true, OpdsType.STORE)));
        // The lookup uses a null store id and the URI that store() built; the priority must have
        // gone from 5 to 7.
        assertEquals(7, dao.findByStoreAndUri(null, base + "/high", OpdsType.STORE).priority);
        // Two rows remain: the updated "high" store and the "mine" catalogue. The missing "low"
        // store was removed, but the CATALOG entry was kept although the new list leaves it out.
        assertEquals(2, dao.findAll().size());
    }

    @Test
    public void hiddenStoresAreLeftOutAndStaySo() {
        server.setFeedList("[" + store("a", 1) + "," + store("b", 2) + "]");
        manager.fetchFeed(base + "/feeds.json");
        // With priorities 1 and 2, "b" is the first store read back.
        OpdsCatalog b = manager.getFeeds(true, OpdsType.STORE).get(0);

        new HideFeedsAction(manager, Collections.singletonList(b)).execute();

        assertEquals("a", titles(manager.getFeeds(true, OpdsType.STORE)));
        // The hidden store is not deleted; its row stays in the table with hidden set, so getFeeds
        // leaves it out.
        assertTrue(dao.findByStoreAndUri(null, base + "/b", OpdsType.STORE).hidden);
    }

    @Test
    public void unreachableListChangesNothing() {
        // With the server down the list cannot be fetched; since nothing was stored before, even
        // getFeeds(false, ...) has nothing to return.
        server.stop();
        assertFalse(manager.fetchFeed(base + "/feeds.json"));
        assertTrue(manager.getFeeds(false, OpdsType.STORE).isEmpty());
    }

    @Test
    public void listBrokenPartwayKeepsTheStoresStoredBefore() {
        server.setFeedList("[" + store("low", 1) + "," + store("high", 5) + "]");
        assertTrue(manager.fetchFeed(base + "/feeds.json"));

        // the answer cut off in its second store
        server.setFeedList("[" + store("low", 1) + ",{\"name\":\"hi");
        // The return value is not checked, only the stored state. Had the partly read list
        // replaced the stored one, "high" would have been deleted, leaving only "low".
        manager.fetchFeed(base + "/feeds.json");
        assertEquals("high,low", titles(manager.getFeeds(true, OpdsType.STORE)));
        assertEquals(2, dao.findAll().size());
    }
}
