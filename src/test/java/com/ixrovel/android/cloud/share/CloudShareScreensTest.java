/*
 * Exercises the app's sharing screens under Robolectric against the cloud server that
 * CloudServerRule runs. setUp builds the library screen, signs up two accounts and stores alice1's
 * subscription, so the app acts as alice1 throughout. Each test clicks through real views, idles
 * the main looper so posted UI work runs, and then checks toasts, the reader store, the cloud
 * share service or the server's replies. The helpers share the fields app, cloud, book and
 * libraryScreen, and sharedBookAccepted chains ownersSyncedBook, the home screen and
 * runSyncService, so their order matters. Loops that sleep and idle wait for work that ends off
 * the main thread.
 */
package com.ixrovel.android.cloud.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.service.BookCollection;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookInfosActivity;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.services.SyncNotification;
import com.ixrovel.sync.DefaultSubscriptionSync;
import com.ixrovel.sync.SyncDevice;
import com.ixrovel.sync.SyncListener;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.config.SyncConfig;
import com.ixrovel.opds.model.OpdsEntry;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Sharing screens against the cloud's stand-in (reached through the app's CLOUD address): a book
 * shared with a contact from its details screen or recommended with its store page, a book shared with the account on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class CloudShareScreensTest {

    /**
     * JUnit applies a rule only to a public field, so both rules stay public and final.
     */
    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * The tests set sync plans, contacts, shares and avatars straight on the server through
     * serverRule.server, without going through the app's screens.
     */
    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    private BookariApplication app;
    /**
     * The controller is kept so tests can pause and resume the library screen, which is what makes
     * it refresh the shared books.
     */
    private ActivityController<LibraryActivity> libraryScreen;
    private LibraryActivity library;
    private CloudService cloud;
    /**
     * Only openSharePopup assigns this, so tests read it only after calling that helper.
     */
    private BookInfos book;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume before any account exists.
        libraryScreen = Robolectric.buildActivity(LibraryActivity.class).setup();
        library = libraryScreen.get();
        idle();
        app = (BookariApplication) RuntimeEnvironment.getApplication();
        cloud = app.getCloudService();
        // Both sign-ups go through the app's CloudService, but only alice1's login is stored, so
        // every later call is made as alice1.
        cloud.signup("bobby1", "bobby1@example.com", "secret1");
        cloud.signup("alice1", "alice1@example.com", "secret1");
        serverRule.server.setSyncPlan("alice1", true);
        // login takes seven more optional arguments, all left null, and only the subscription from
        // its result is kept.
        cloud.storeSubscription(cloud.login("alice1", "secret1", null, null, null, null, null, null, null).subscription);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs, adapter updates and toasts posted
        // by the code under test exist before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView has no child views until it is measured and laid out, and getChildAt
        // would return null without this; the exact 1080 by 1920 size gives it room for every row
        // the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opens the share popup of a new book of the library from the book's details, bobby1 a contact. */
    private AlertDialog openSharePopup() throws Exception {
        // The contact is made before the popup opens, so the popup's list loads exactly that one
        // contact.
        serverRule.server.makeContacts("alice1", "bobby1");
        File file = new File(app.getFilesDir(), "lektion1.epub");
        // The book's path has to point at an existing file, but its content is never parsed here.
        FileUtils.writeStringToFile(file, "book");
        book = new BookInfos();
        book.setTitle("Lektion 1");
        book.setFilePath(file.getPath());
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        ((BookCollection) app.getReaderStore()).save(book);
        Intent intent = new Intent(app, BookInfosActivity.class).setData(Uri.parse("book://" + book.getId()));
        BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, intent).setup().get();
        idle();
        // Clicking shared_with opens the share popup as a dialog, and the idle lets it show so
        // getLatestDialog returns it.
        details.findViewById(R.id.shared_with).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Ticks the only contact of the popup and presses its validate button. */
    private static void chooseContactAndValidate(AlertDialog popup) {
        RecyclerView contacts = laidOut((RecyclerView) popup.findViewById(R.id.list_view));
        // Exactly one row is expected, so row 0 is the contact that gets ticked.
        assertEquals(1, contacts.getAdapter().getItemCount());
        Button validate = popup.getButton(DialogInterface.BUTTON_POSITIVE);
        // Validate stays disabled until a contact is ticked, and the asserts on both sides of the
        // click check that switch.
        assertFalse(validate.isEnabled());
        contacts.getChildAt(0).performClick();
        idle();
        assertTrue(validate.isEnabled());
        validate.performClick();
        idle();
    }

    @Test
    public void bookSharedWithAContactFromItsDetails() throws Exception {
        chooseContactAndValidate(openSharePopup());

        assertTrue(ShadowToast.showedToast(app.getString(R.string.sharing_success)));
        // shared on the cloud, and kept by the app with the contact as peer
        assertEquals("bobby1@example.com", app.getCloudShareService().getBookShares(book).get(0).getEmail());
    }

    @Test
    public void copyrightBoxOfferedOnceTheContactsLoad() throws Exception {
        AlertDialog popup = openSharePopup();
        CheckBox copyright = popup.findViewById(R.id.have_copyright);
        assertTrue(copyright.isShown());
        // The box is both shown and ticked by default once the contacts have loaded.
        assertTrue(copyright.isChecked());
        // unticked by the user: the store where the book can be bought is asked
        copyright.performClick();
        idle();
        assertTrue(popup.findViewById(R.id.store_autocomplete).isShown());
    }

    @Test
    public void bookRecommendedWithTheStorePageFound() throws Exception {
        AlertDialog popup = openSharePopup();
        // not the user's own copy: the store where it can be bought is asked
        ((CheckBox) popup.findViewById(R.id.have_copyright)).setChecked(false);
        TextView store = popup.findViewById(R.id.store_autocomplete);
        // The box was set directly with no click and no idle, yet the store field is expected
        // visible at once.
        assertEquals(View.VISIBLE, store.getVisibility());
        // The store name is typed before a contact is chosen, so validating carries it into the
        // recommendation step.
        store.setText("Kiosk");
        chooseContactAndValidate(popup);

        // Validating opens a second dialog, which is now the latest one.
        AlertDialog recommend = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView search = recommend.findViewById(R.id.remote_webwiew);
        // the web search is only asked of the view here, never fetched
        assertEquals("http://www.google.com/search?q=Kiosk%20Lektion%201%20", shadowOf(search).getLastLoadedUrl());
        recommend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.recommendation_success)));
        BookInfos stored = app.getReaderStore().findById(book.getId());
        // The URL the web view last loaded is what the book stores as its download-from-store
        // address.
        assertEquals(shadowOf(search).getLastLoadedUrl(), stored.downloadFromBookstoreUrl);
        assertTrue(stored.recommendation);
        // The recommendation is also counted as one share of the book.
        assertEquals(1, app.getCloudShareService().getBookShares(book).size());

        // the store is known to the cloud now: typing part of its name suggests it
        AutoCompleteTextView storeField = recommend.findViewById(R.id.store_autocomplete);
        storeField.setText("kio");
        // Suggestions arrive asynchronously, so this polls up to 200 times at 50 ms, about 10
        // seconds, idling each time; the lowercase "kio" must still match "Kiosk".
        for (int i = 0; i < 200 && storeField.getAdapter().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Kiosk", storeField.getAdapter().getItem(0));
        // stored was read right after validating, so its store id was already set by then.
        assertNotNull(stored.storeId);
    }

    /** bobby1's own device signed in, with a book of the title synced to its account: the book there. */
    private static BookInfos ownersSyncedBook(SyncDevice owner, String title) {
        // The owner's device logs in as bobby1 on its own CloudService, apart from the app's.
        owner.cloud.storeSubscription(owner.cloud.login("bobby1", "secret1", null, null, null, null, null, null, null).subscription);
        // The book is saved as pending, so the sync right after uploads it and its id becomes the
        // one the server shares.
        BookInfos lesson = owner.savePendingBook(title);
        sync(owner);
        return lesson;
    }

    private static void sync(SyncDevice device) {
        // The proxy answers false to every boolean method and null to the rest; a null returned
        // from a boolean method would fail when unboxed.
        SyncListener quiet = (SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(), new Class<?>[]{SyncListener.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        new DefaultSubscriptionSync(new SyncConfig(device.app, device.cloud, false)).sync(device.cloud.getSubscription(), quiet);
    }

    /** Runs the sync service on the app's last command to it to its end: the texts it notified. */
    private List<String> runSyncService() throws InterruptedException {
        Intent start = null;
        // Drains every queued service start and keeps the last one aimed at BackgroundSyncService;
        // starts without a component are passed over, and the drain leaves the queue empty for the
        // next call.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            boolean sync = started.getComponent() != null && BackgroundSyncService.class.getName().equals(started.getComponent().getClassName());
            start = sync ? started : start;
        }
        assertNotNull(start);
        List<String> notified = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcast) {
                // A FINISH notification is recorded as "FINISH" and any other one by its message
                // text.
                boolean end = broadcast.getIntExtra("SYNC_NOTIFY_TYPE", 0) == SyncNotification.FINISH.id;
                notified.add(end ? "FINISH" : broadcast.getStringExtra("SYNC_MESSAGE"));
            }
        };
        // The receiver is registered before the service starts, so none of its notifications are
        // missed.
        app.registerReceiver(receiver, new IntentFilter("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY"));
        // The service is built from the captured intent, so it runs the same command the app sent,
        // with start id 1.
        Robolectric.buildService(BackgroundSyncService.class, start).create().startCommand(0, 1);
        // Waits up to 600 times 50 ms, about 30 seconds, and returns what arrived even when FINISH
        // never came, leaving callers to assert on the list.
        for (int i = 0; i < 600 && !notified.contains("FINISH"); i++) {
            Thread.sleep(50);
            idle();
        }
        app.unregisterReceiver(receiver);
        return notified;
    }

    private BookInfos libraryBook(String title) {
        // Returns the first library book whose title matches, or null when none does.
        for (BookInfos b : app.getBookInfosLookup().getAllBookInfos()) {
            if (title.equals(b.getTitle())) {
                return b;
            }
        }
        return null;
    }

    /** bobby1 shares his synced book with alice1, who accepts it on the home screen; the sync it starts is run. */
    private BookInfos sharedBookAccepted(SyncDevice owner, String title) throws Exception {
        // bobby1 needs a sync plan before his device's sync can upload the book.
        serverRule.server.setSyncPlan("bobby1", true);
        BookInfos lesson = ownersSyncedBook(owner, title);
        // The share is made on the server using the id of the owner's synced book.
        serverRule.server.shareBook("bobby1", "alice1", lesson.getId());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.opds_shared_books).getVisibility());
        RecyclerView shared = laidOut((RecyclerView) home.findViewById(R.id.listview_sharedbooks));
        assertEquals(1, shared.getAdapter().getItemCount());
        // The row's tag is the OpdsEntry it shows, which ties the single row to the shared title.
        assertEquals(title, ((OpdsEntry) shared.getChildAt(0).getTag()).getTitle());

        // The accept control sits somewhere inside the row, so acceptButton searches the row's
        // views for it.
        acceptButton(shared.getChildAt(0)).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(home.getString(R.string.share_accept_success)));
        // the home screen lists it no more, and the sync started brings the book into the library
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.listview_sharedbooks)).getAdapter().getItemCount());
        // Runs the sync service that the accept started, which brings the shared book into
        // alice1's library.
        runSyncService();
        return lesson;
    }

    @Test
    public void bookSharedWithMeListedOnTheHomeScreenAcceptedAndReceived() throws Exception {
        sharedBookAccepted(new SyncDevice("bobby"), "Lektion 7");
        BookInfos received = libraryBook("Lektion 7");
        assertNotNull(received);
        // A uuid on the received book shows it came in through the sync and not as a local save.
        assertNotNull(received.uuid);
    }

    @Test
    public void notesOfTheContactOnASharedBookReceivedWithTheSync() throws Exception {
        SyncDevice owner = new SyncDevice("bobby");
        BookInfos lesson = sharedBookAccepted(owner, "Lektion 8");
        Highlight note = AnnotationFactory.createHighlight();
        note.location = "#point(/1/4/2:10)";
        note.text = "Guten Abend";
        note.bookId = lesson.getId();
        // The note is saved on the owner's device and synced, so the cloud holds it for the shared
        // book.
        owner.annotations.save(note);
        sync(owner);

        // The sync menu item starts the sync service, which runSyncService then finds and runs.
        library.onOptionsItemSelected(new RoboMenuItem(R.id.store_server_synchro_btn));
        idle();
        List<String> notified = runSyncService();
        // The expected message is formatted with the book's title and the sharer's username, and
        // the full list is the failure message.
        assertTrue(notified.toString(), notified.contains(app.getString(R.string.sync_msg_downloading_shared_annotations, "Lektion 8", "bobby1")));
        List<Annotation> notes = app.getAnnotationManager().getAnnotations(libraryBook("Lektion 8"));
        assertEquals(1, notes.size());
        assertEquals("Guten Abend", notes.get(0).text);
        // The note's owner id must equal the sharing account's uuid, compared as an int.
        assertEquals(owner.cloud.getSubscription().getAccountUuid(), notes.get(0).ownerId.intValue());
    }

    /** The reader of the course book, its book open. */
    private static ReaderActivity openCourseBook() throws InterruptedException {
        // Opens the book of id 1 and waits up to 10 seconds for its "opened" task before idling,
        // failing if the latch is never released.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://1"))).setup().get();
        CountDownLatch opened = new CountDownLatch(1);
        reader.getPresenter().startTask("opened", opened::countDown);
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        idle();
        return reader;
    }

    /** The shared books' last refresh set to the minutes before now (the test moves the time, it doesn't wait). */
    private void lastSharedBooksRefresh(int minutesAgo) {
        // Moves the private lastRefresh back instead of waiting: 16 minutes gives 960000 ms, and
        // the L suffix keeps the product in long.
        ReflectionHelpers.setField(app.getCloudShareService(), "lastRefresh", new Date(System.currentTimeMillis() - minutesAgo * 60000L));
    }

    /**
     * Contacts' notes in the reader, the whole way, and a later refresh of the shared books
     * reading the cloud again: alice1 shares her synced course book with bobby1 from
     * its details; 16 minutes later her library resumes (the share pending); bobby1 accepts it on his
     * device and writes a note on his copy, both sync; 16 minutes later her library resumes again and
     * sees the share accepted, and the reader of the course book shows bobby1 in its sharings item,
     * and, bobby1 picked there, his note.
     */
    @Test
    public void notesOfTheContactShownInTheReaderOfTheSharedCourseBook() throws Exception {
        // alice1's course book goes to the cloud
        openCourseBook().getPresenter().close();
        BookInfos course = app.getReaderStore().findById(1);
        // Marking the book as pending sync makes the next sync upload it, so the cloud has the
        // course book before it is shared.
        course.setSynchroState(SynchroState.PENDING_SYNC);
        app.getReaderStore().save(course);
        library.onOptionsItemSelected(new RoboMenuItem(R.id.store_server_synchro_btn));
        idle();
        runSyncService();

        // she shares it with bobby1, her contact, from its details
        serverRule.server.makeContacts("alice1", "bobby1");
        Intent intent = new Intent(app, BookInfosActivity.class).setData(Uri.parse("book://1"));
        BookInfosActivity details = Robolectric.buildActivity(BookInfosActivity.class, intent).setup().get();
        idle();
        details.findViewById(R.id.shared_with).performClick();
        idle();
        chooseContactAndValidate((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.sharing_success)));
        // Finishing the details screen lets the library screen be resumed next.
        details.finish();

        // 16 minutes later her library resumes: the share is pending
        lastSharedBooksRefresh(16);
        // With lastRefresh moved back, pausing and resuming the library screen runs the
        // shared-books refresh.
        libraryScreen.pause().resume();
        idle();
        // the refresh ran (its time is now), and read the share pending
        assertTrue(((Date) ReflectionHelpers.getField(app.getCloudShareService(), "lastRefresh")).getTime() > System.currentTimeMillis() - 60000L);
        assertEquals(1, app.getCloudShareService().getBookShares(course).size());
        // The share is listed but is not active yet, because it has not been accepted.
        assertTrue(app.getCloudShareService().getActiveBookShares(course).isEmpty());

        // bobby1 accepts it on his device (the accept link of his pending shares) and writes on his copy
        serverRule.server.setSyncPlan("bobby1", true);
        // bobby1 gets a separate device with its own CloudService, apart from alice1's app.
        SyncDevice bobby = new SyncDevice("bobby");
        bobby.cloud.storeSubscription(bobby.cloud.login("bobby1", "secret1", null, null, null, null, null, null, null).subscription);
        CloudApi bobbyApi = new CloudApi(bobby.cloud.getSubscription().getAccountUuid(), bobby.cloud);
        String pending = bobbyApi.get(SyncUrls.pendingSharesUrl(true, 20));
        // Takes the accept link's href from the pending-shares reply without its leading slash,
        // and the failure message shows the whole reply.
        Matcher accept = Pattern.compile("rel=\"accept\" href=\"/([^\"]+)\"").matcher(pending);
        assertTrue(pending, accept.find());
        // The href comes out of markup, so &amp; is turned back into & before it is appended to
        // the cloud root.
        bobbyApi.get(SyncUrls.cloudRootUrl + accept.group(1).replace("&amp;", "&"));
        // This first sync after accepting brings the shared book to bobby1's device, so its first
        // book is the copy the note is attached to.
        sync(bobby);
        Highlight note = AnnotationFactory.createHighlight();
        note.location = "#point(/1/4/2:10)";
        note.text = "Guten Abend";
        note.bookId = bobby.books.getAllBookInfos().get(0).getId();
        bobby.annotations.save(note);
        // A second sync uploads the note, so alice1's next sync can fetch it.
        sync(bobby);
        // the cloud's shared books of alice1 hold the share accepted
        String cloudShares = new CloudApi(cloud.getSubscription().getAccountUuid(), cloud).get(SyncUrls.sharedBooksUrl());
        // Reads alice1's shared books straight from the cloud to check it recorded the acceptance
        // before the app refreshes.
        assertTrue(cloudShares, cloudShares.contains("\"acceptedAt\""));

        // alice1 syncs; 16 minutes after the last refresh her library resumes again, then she opens the course book
        library.onOptionsItemSelected(new RoboMenuItem(R.id.store_server_synchro_btn));
        idle();
        runSyncService();
        // The same trick as before, so the second resume refreshes the shared books again.
        lastSharedBooksRefresh(16);
        libraryScreen.pause().resume();
        idle();
        assertEquals(1, app.getCloudShareService().getActiveBookShares(course).size());
        ReaderActivity reader = openCourseBook();
        // The sharings toolbar item is expected visible once the course book has an active share.
        assertEquals(View.VISIBLE, reader.getToolbar().findViewById(R.id.sharings).getVisibility());
        shadowOf(reader).clickMenuItem(R.id.sharings);
        idle();
        AlertDialog sharings = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView users = laidOut((RecyclerView) sharings.findViewById(R.id.list_view));
        // Two rows are shown, and the one at index 1 must be bobby1.
        assertEquals(2, users.getChildCount());
        View contact = users.getChildAt(1);
        assertEquals("bobby1", ((TextView) contact.findViewById(R.id.username)).getText().toString());
        contact.performClick();
        sharings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The visible annotations are read before the presenter is closed, and the asserts come
        // after the close.
        List<Annotation> shown = reader.getPresenter().getAnnotationPresenter().getVisibleAnnotations();
        reader.getPresenter().close();
        assertEquals(1, shown.size());
        assertEquals("Guten Abend", shown.get(0).text);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void accountAvatarShownInTheReaderDrawer() throws Exception {
        // An 8 by 8 image filled with 0xff0000; with no alpha in TYPE_INT_RGB it decodes opaque,
        // so its centre pixel (4, 4) equals Color.RED.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                red.setRGB(x, y, 0xff0000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        serverRule.server.setAvatar("alice1", png.toByteArray());

        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, new Intent().setData(Uri.parse("book://1"))).setup().get();
        ImageView avatar = reader.findViewById(R.id.avatar_drawer);
        Bitmap shown = null;
        // Polls up to 200 times at 50 ms, ignoring drawables that are not bitmaps and bitmaps
        // whose centre pixel is not red, since those are not the account's image yet.
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(50);
            idle();
            if (avatar.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
                shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED ? bitmap : null;
            }
        }
        // The presenter is closed before the assert, so a failed check still leaves the reader
        // closed.
        reader.getPresenter().close();
        assertTrue("the account's image is shown", shown != null);
    }

    /**
     * A depth-first search that checks the view itself, then its children in order, for the first
     * view tagged with an EntryTag whose acquisition rel is "accept", and returns null when there
     * is none.
     */
    private static View acceptButton(View view) {
        if (view.getTag() instanceof EntryTag && "accept".equals(((EntryTag) view.getTag()).acquisition.rel)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = acceptButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
