/*
 * Two accounts are signed up and signed in through signedIn, each keeping its subscription in its
 * own preferences file. The server then files a contact request, which the receiving account
 * accepts by following the link in its pending-contacts page. A CloudShareService for the first
 * account then runs on an in-memory SQLite database holding the book_sharing table and
 * CloudShareStore's table. It shares a book with the new contact. The share stays inactive until
 * the contact accepts it from the pending-shares page and fetchSharedBooks pulls the change back.
 */
package com.ixrovel.cloud.share;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.cursor.SQLiteJdbcTemplate;
import com.ixrovel.android.library.services.LibraryPreferences;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.revision.UserRevisions;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.responses.PendingContactsResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A contact request listed and accepted, then a book shared with the contact, seen in the
 * contact's pending shares and accepted, against the cloud's stand-in reached through the app's
 * CLOUD address (-Djdk.net.hosts.file=stubs/cloud/hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store (Conscrypt ignores it)
public class CloudShareServiceTest {

    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    /**
     * A separate preferences file per login keeps the two services from overwriting each other's
     * stored subscription. The signup result is not checked, so a failed signup surfaces only
     * through the login that follows.
     */
    private static CloudService signedIn(String login) {
        AppComponent app = (AppComponent) Proxy.newProxyInstance(AppComponent.class.getClassLoader(), new Class<?>[]{AppComponent.class},
                (proxy, method, args) -> null);
        CloudService cloud = new CloudService(app, new LibraryPreferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("share-" + login, Context.MODE_PRIVATE)).settings);
        cloud.signup(login, login + "@example.com", "secret1");
        // storeSubscription is what later gives getSubscription().getAccountUuid() a value for the
        // CloudApi instances.
        cloud.storeSubscription(cloud.login(login, "secret1", null, null, null, null, null, null, null).subscription);
        return cloud;
    }

    /** Follows the first "accept" link of a cloud page, as the user would. */
    private static void acceptFirst(CloudApi api, String page) {
        // The group captures the path after the leading slash, up to the closing quote. For
        // example, href="/c/accept?id=3&amp;k=9" gives "c/accept?id=3&amp;k=9".
        Matcher link = Pattern.compile("href=\"/([^\"]+)\"").matcher(page);
        // The page is the failure message, so a page with no link is printed in full.
        assertTrue(page, link.find());
        // Only the &amp; entity is unescaped, and the path is appended to cloudRootUrl with no
        // separator added.
        api.get(SyncUrls.cloudRootUrl + link.group(1).replace("&amp;", "&"));
    }

    @Test
    public void contactAcceptedThenBookSharedAndAccepted() {
        CloudService alice = signedIn("alice1");
        CloudService bob = signedIn("bobby1");
        CloudApi aliceApi = new CloudApi(alice.getSubscription().getAccountUuid(), alice);
        CloudApi bobApi = new CloudApi(bob.getSubscription().getAccountUuid(), bob);

        // The second login is the account that must accept: right after this, its pending-contacts
        // count is 1.
        serverRule.server.requestContact("bobby1", "alice1");
        assertEquals(1, new PendingContactsResponse(aliceApi.get(SyncUrls.pendingContactsCountUrl()), null).pendingContactsCount);
        // Page 0 of pending contacts; the first link on it is followed.
        acceptFirst(aliceApi, aliceApi.get(SyncUrls.pendingContactsUrl(0)));

        // A null database name gives an in-memory database at version 1. The callbacks are empty
        // because the tables are created by hand just below.
        SQLiteJdbcTemplate db = new SQLiteJdbcTemplate(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        });
        // book_sharing as LibraryDataManager.createTables makes it.
        db.execute("CREATE TABLE IF NOT EXISTS book_sharing (id INTEGER NOT NULL PRIMARY KEY autoincrement, uuid INTEGER NOT NULL, shared_by int(11) NOT NULL, shared_to int(11) DEFAULT NULL, shared_to_email varchar(255) NOT NULL, original_uuid int(11) NOT NULL, copy_uuid int(11) DEFAULT NULL, unique_book_id int(11) NOT NULL, synchro_type int(11) NOT NULL, revision int(11) NOT NULL, relation int(11) NOT NULL)");
        CloudShareStore.createTable(db);
        // The trailing {} makes an anonymous subclass. The null collaborators are never supplied,
        // so only paths that do not touch them can run in this test.
        CloudShareService sharing = new CloudShareService(new CloudShareDao(db), new CloudShareStore(db), alice, null, null, null, null,
                new UserRevisions(), null, null, null) {
        };
        sharing.initialize();

        // The contacts page comes back as a pair; .first holds the members, here just the accepted
        // contact.
        List<GroupMember> contacts = sharing.getContactsPage(0).first;
        assertEquals(1, contacts.size());
        assertEquals("bobby1", contacts.get(0).getDisplayName());
        // setContacts is needed before getMember, which looks the contact up by uuid among the
        // stored members.
        sharing.setContacts(contacts);

        BookInfos book = new BookInfos();
        book.id = 7;
        book.isbn = "9782700562491";
        book.setTitle("Lektion 1");
        // syncBook returns true when the share with the single given member is sent.
        assertTrue(sharing.syncBook(book, Collections.singleton(sharing.getMember(contacts.get(0).getUuid())), false));
        assertEquals(1, sharing.getBookShares(book).size());
        // The share is recorded but not active, because the contact has not accepted it yet.
        assertTrue(sharing.getActiveBookShares(book).isEmpty());

        // The pending-shares page names the sharing account, which the next line checks.
        String pending = bobApi.get(SyncUrls.pendingSharesUrl(false, -1));
        assertTrue(pending, pending.contains("alice1"));
        acceptFirst(bobApi, pending);

        // Only this fetch brings the acceptance made through the other account into the local
        // store, which turns the share active.
        sharing.fetchSharedBooks();
        assertEquals(1, sharing.getActiveBookShares(book).size());
    }
}
