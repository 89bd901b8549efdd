/*
 * Tests two-way sync of books and annotations between two Device instances on one cloud account,
 * each with its own database built by SyncDevice. CloudServerRule runs the server for the test.
 * The account is signed up once from the first device and given a sync plan before both devices
 * sign in. A book and a highlight then go up from one device and down to the other, both copies of
 * the highlight are edited and merged, and a deletion is carried across.
 */
package com.ixrovel.sync;

import android.app.Application;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.sync.config.SyncConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A library synced up from one device's database to the cloud's stand-in and down into a second
 * one, then an edit made on each side merged by revisions (the first one the cloud took wins), then
 * a deletion carried over.
 * Reaches the stand-in through the app's CLOUD address (-Djdk.net.hosts.file=stubs/cloud/hosts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store (Conscrypt ignores it)
public class LibrarySyncTest {

    /**
     * Gives the test the running server, which it uses to give the account a sync plan.
     */
    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    /** One device, signed in to carol1's account. */
    private static final class Device extends SyncDevice {
        /**
         * The name selects this device's own shared preferences for its cloud settings.
         */
        Device(String name) {
            super(name);
        }

        /**
         * Logs in and stores the returned subscription, which sync later reads back through
         * getSubscription.
         */
        void signIn() {
            cloud.storeSubscription(cloud.login("carol1", "secret1", null, null, null, null, null, null, null).subscription);
        }

        SyncResult sync() {
            // A proxy listener that ignores every callback: methods returning boolean get false
            // and all others get null.
            SyncListener quiet = (SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(), new Class<?>[]{SyncListener.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
            // Each call builds a new DefaultSubscriptionSync over this device's app, so between
            // runs only the database and the cloud settings carry state.
            return new DefaultSubscriptionSync(new SyncConfig(app, cloud, false)).sync(cloud.getSubscription(), quiet);
        }

        /**
         * Linear search by exact title; returns null when no book matches.
         */
        BookInfos book(String title) {
            for (BookInfos book : books.getAllBookInfos()) {
                if (title.equals(book.getTitle())) {
                    return book;
                }
            }
            return null;
        }
    }

    @Test
    public void librarySyncedUpAndDownEditsMergedDeletionCarried() {
        Device first = new Device("first");
        Device second = new Device("second");
        // Only the first device signs up; the second signs in to the same account.
        first.cloud.signup("carol1", "carol@example.com", "secret1");
        serverRule.server.setSyncPlan("carol1", true);
        first.signIn();
        second.signIn();

        BookInfos book = new BookInfos();
        book.setTitle("Lektion 1");
        book.setFilePath("/sdcard/Books/lektion1.epub");
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        // The book is saved first so that book.getId() is set before the highlight refers to it.
        first.books.save(book);
        Highlight highlight = AnnotationFactory.createHighlight();
        highlight.location = "#point(/1/4/2:10)";
        highlight.text = "Guten Morgen";
        highlight.bookId = book.getId();
        first.annotations.save(highlight);

        // Two local changes are sent, the book and the highlight; the sync writes the cloud uuid
        // and the SYNC state back onto these same objects.
        assertEquals(2, first.sync().localChanges);
        assertNotNull(book.uuid);
        assertEquals(SynchroState.SYNC, highlight.getSynchroState());

        SyncResult received = second.sync();
        assertEquals(1, received.booksUpdated);
        BookInfos copy = second.book("Lektion 1");
        assertNotNull(copy);
        assertEquals(book.uuid, copy.uuid);
        List<Annotation> notes = second.annotations.getAnnotations(copy);
        assertEquals(1, notes.size());
        assertEquals("Guten Morgen", notes.get(0).text);
        assertTrue(notes.get(0).isHighlight());

        // Both sides edit the highlight; the first side syncs first, so its edit wins everywhere.
        highlight.text = "Guten Tag";
        // Marking each edit PENDING_SYNC makes the next sync on that device send it.
        highlight.setSynchroState(SynchroState.PENDING_SYNC);
        first.annotations.save(highlight);
        Annotation other = notes.get(0);
        other.text = "Hallo";
        other.setSynchroState(SynchroState.PENDING_SYNC);
        second.annotations.save(other);
        // The first device sends its edit first. The second then syncs its own edit and ends up
        // with the first device's text, and a last sync on the first device brings both sides
        // level. The first upload and the later edit together take the revision past 2.
        first.sync();
        second.sync();
        first.sync();
        assertEquals("Guten Tag", second.annotations.getAnnotations(second.book("Lektion 1")).get(0).text);
        assertEquals("Guten Tag", first.annotations.getAnnotations(first.book("Lektion 1")).get(0).text);
        assertTrue(highlight.synchroInfo.revision > 2);

        // A deletion on one side is carried over to the other.
        first.annotations.delete(highlight, DeleteMode.WITH_DEPS);
        first.sync();
        second.sync();
        assertTrue(second.annotations.getAnnotations(second.book("Lektion 1")).isEmpty());
    }
}
