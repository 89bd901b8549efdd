package com.ixrovel.android.opds.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.BookariServiceUrl;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.opds.CatalogServer;

/**
 * The reader's book details button refreshes the course book from its entry in the store's
 * catalogue (the DW host, which the test JVM's hosts file points at the local catalogue server),
 * and refreshes the book's screens even when the store doesn't answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class StoreEntryUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CatalogServer server;
    /**
     * Kept in a field so tearDown can close it even when an assertion fails.
     */
    private ReaderPresenter presenter;

    @After
    public void tearDown() {
        // Both checks are needed: the second test starts no server, and opening the book can fail
        // before the presenter is set.
        if (presenter != null) {
            presenter.close();
        }
        if (server != null) {
            server.stop();
        }
        NetworkUtils.provider = null;
        // Removes the trampoline scheduler handlers set in openTheCourseBook.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void bookDetailsButtonTakesTheStoreEntry() throws Exception {
        File books = folder.newFolder("books");
        try (InputStream epub = RuntimeEnvironment.getApplication().getAssets().open("3247_9782700562491.epub")) {
            FileUtils.copyInputStreamToFile(epub, new File(books, "German_Course_9782700562491.epub"));
        }
        String host = URI.create(BookariServiceUrl.DW.url).getHost();
        // The same file is handed to startHttps and then named as the JVM's trust store, with
        // password "changeit" and type PKCS12.
        File trustStore = folder.newFile("trust.p12");
        server = new CatalogServer(books);
        server.startHttps(new InetSocketAddress(InetAddress.getByName(host), 443), host, trustStore);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Clears the static client held in the field "instance", so a client cached before the
        // trust-store properties were set is not the one held.
        ReflectionHelpers.setStaticField(MnoHttpClient.class, "instance", null);
        ReaderActivity activity = openTheCourseBook();

        // Asserts the menu holds the item and the click went through.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.bookinfos_btn));
        shadowOf(Looper.getMainLooper()).idle();

        // Read back from the collection by id, so the check covers what was stored, not the
        // presenter's own copy.
        BookInfos stored = presenter.getAppComponent().getBookCollection().findById(presenter.bookInfos.getId());
        assertEquals("German Course 9782700562491", stored.getTitle());
        assertEquals("Local author", stored.getMetadata(TypeMetadata.AUTHOR).get(0).value);
    }

    @Test
    public void bookDetailsButtonStillRefreshesTheBookWhenTheStoreDoesNotAnswer() throws Exception {
        // No server is started here, so the DW host gets no answer.
        ReaderActivity activity = openTheCourseBook();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.bookinfos_btn));
        shadowOf(Looper.getMainLooper()).idle();

        boolean refreshed = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // OR-ed over every broadcast sent, so one matching notice, with this action and the
            // book's id in BOOK_ID, is enough.
            refreshed |= "com.ixrovel.android.library.services.INTENT_STORE_LOAD_NOTIFY".equals(sent.getAction())
                    && sent.getIntExtra("BOOK_ID", -1) == presenter.bookInfos.getId();
        }
        assertTrue(refreshed);
    }

    /** The reader opened on the course book, online, with the background work run inline. */
    private ReaderActivity openTheCourseBook() throws InterruptedException {
        // Trampoline runs background and main-thread Rx work on the calling thread, so the book
        // opens without waiting on other threads.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        NetworkUtils.provider = new NetworkUtils.Provider() {
            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public boolean isWifiConnected() {
                return true;
            }
        };
        // Static singletons cleared so the reader opens with fresh book state, not one left by an
        // earlier test.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://1"))).setup().get();
        presenter = activity.getPresenter();
        // Waits up to 10 seconds for the task queued as "opened" to run, so a hang fails the test
        // instead of letting it go on.
        CountDownLatch opened = new CountDownLatch(1);
        presenter.startTask("opened", opened::countDown);
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
