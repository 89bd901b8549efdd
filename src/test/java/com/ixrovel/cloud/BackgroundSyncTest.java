/*
 * Runs BackgroundSyncService end to end against the server held by CloudServerRule. Each test
 * signs in through a LibraryActivity and queues books or annotations. It then makes the app send
 * its command the way a menu press, the reader, the push sign-in or the settings' alarm would, and
 * runs the command the app sent to the service. Helpers take the last intent started for a given
 * service and run it, collecting the SYNC_NOTIFY broadcasts until FINISH or a timeout. Per-account
 * server settings, such as sync plan, disk space and API versions, are set before syncing to steer
 * each case. Results are read back from the local lookups, the server rule's per-account queries
 * and what the screens show.
 */
package com.ixrovel.cloud;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.AnnotationItem;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.jpaper.store.page.Page;
import com.hw.jpaper.store.page.Path2;
import com.hw.jpaper.store.page.StrokePoint;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.note.util.NoteFileManager;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.responses.ResetResponse;
import com.ixrovel.sync.responses.RevisionsResponse;
import com.hw.cookie.synchro.model.SynchroState;
import com.google.android.gms.iid.InstanceID;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.cloud.services.GcmRegistrationStarter;
import com.ixrovel.android.cloud.services.RegistrationIntentService;
import com.ixrovel.cloud.model.C2dmRegistration;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.prefs.activities.EditIxrovelSyncPreferences;
import com.ixrovel.android.library.activities.LibraryActivityTest;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.services.SyncNotification;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's background sync service against the cloud's stand-in (reached through the app's CLOUD
 * address, -Djdk.net.hosts.file=stubs/cloud/hosts), started as the app starts it, with its
 * SYNC_* broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store (Conscrypt ignores it)
public class BackgroundSyncTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * Holds the server that tests configure per account and later query; the sign-up and login in
     * openLibrarySignedIn go to it.
     */
    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    private BookariApplication app;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application is the BookariApplication named in @Config, which is why the
        // cast holds.
        app = (BookariApplication) RuntimeEnvironment.getApplication();
    }

    private LibraryActivity openLibrarySignedIn() {
        // The library is created before the account exists; after sign-up the account gets a sync
        // plan and the login's subscription is stored, which later sync commands rely on.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CloudService cloud = app.getCloudService();
        cloud.signup("erik1", "erik@example.com", "secret1");
        serverRule.server.setSyncPlan("erik1", true);
        // All of login's trailing arguments are null here; only the subscription from its result
        // is kept.
        cloud.storeSubscription(cloud.login("erik1", "secret1", null, null, null, null, null, null, null).subscription);
        return library;
    }

    /** The last command the app sent to the sync service. */
    private Intent startedSyncService() {
        return started(BackgroundSyncService.class);
    }

    /** The last command the app sent to the service. */
    private Intent started(Class<?> service) {
        Intent start = null;
        // Drains every recorded service start, so the shadow's queue is empty afterwards; starts
        // without a component are skipped, the last match for the class wins, and null comes back
        // when none matched.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                start = started;
            }
        }
        return start;
    }

    /** Runs the service on the intent the app sent it, until it broadcasts the end of its work. */
    private List<Integer> runService(Intent intent) throws InterruptedException {
        assertNotNull(intent);
        // The sync's notifications, as a screen receives them (on the main thread, which this test idles).
        List<Integer> notified = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcast) {
                notified.add(broadcast.getIntExtra("SYNC_NOTIFY_TYPE", 0));
            }
        };
        app.registerReceiver(receiver, new IntentFilter("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY"));
        // The service is started once, then polled: every 50 ms the main looper is idled so
        // broadcasts get delivered, for at most 600 rounds (about 30 seconds), stopping as soon as
        // FINISH is seen.
        Robolectric.buildService(BackgroundSyncService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 600 && !notified.contains(SyncNotification.FINISH.id); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistering keeps a later runService from counting this run's notifications.
        app.unregisterReceiver(receiver);
        // The list is returned whether or not FINISH arrived, so callers assert what they need.
        return notified;
    }

    /** The library's sync button pressed, and the sync service it starts run. */
    private void syncFrom(LibraryActivity library) throws InterruptedException {
        // The menu selection only makes the app send the service command; runService then does the
        // actual work.
        library.onOptionsItemSelected(new RoboMenuItem(R.id.store_server_synchro_btn));
        shadowOf(Looper.getMainLooper()).idle();
        runService(startedSyncService());
    }

    private BookInfos addBookToSync(String title) {
        BookInfos book = new BookInfos();
        book.setTitle(title);
        // The path is built from the title, but no file is written there.
        book.setFilePath(app.getFilesDir() + "/" + title + ".epub");
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        // PENDING_SYNC marks the book for the next sync, which gives it a uuid and the SYNC state.
        book.setSynchroState(SynchroState.PENDING_SYNC);
        app.getBookInfosLookup().save(book);
        return book;
    }

    /** A sketch on the book, saved as the drawing screen saves it (its file queued for upload). */
    private Annotation saveSketch(BookInfos book) {
        Annotation sketch = AnnotationFactory.create(ContentType.SKETCH);
        // The annotation is saved before its file so it has the id that findByDocument later looks
        // up.
        sketch.bookId = book.getId();
        app.getAnnotationManager().save(sketch);
        Path2 stroke = new Path2();
        // One stroke of two points is enough for a page with content.
        stroke.addPoint(new StrokePoint(5, 5, 1f, 0));
        stroke.addPoint(new StrokePoint(40, 30, 1f, 1));
        Page page = new Page();
        page.addPath(stroke);
        NoteFileManager.getInstance().saveSketch(new AnnotationItem(sketch, Collections.singletonList(page), null));
        return sketch;
    }

    @Test
    public void syncPressedInTheLibraryRunsInTheBackgroundService() throws Exception {
        LibraryActivity library = openLibrarySignedIn();
        BookInfos book = addBookToSync("Lektion 3");

        library.onOptionsItemSelected(new RoboMenuItem(R.id.store_server_synchro_btn));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = startedSyncService();
        assertEquals("START", start.getAction());
        // fromUser is true for a menu press, while the alarm's intent carries autoSync instead.
        assertTrue(start.getBooleanExtra("fromUser", false));

        List<Integer> notified = runService(start);
        assertTrue(notified.toString(), notified.contains(SyncNotification.START.id));
        assertTrue(notified.toString(), notified.contains(SyncNotification.UPDATE.id));
        // A cloud uuid and the SYNC state together show the book reached the server.
        assertNotNull(app.getBookInfosLookup().findById(book.getId()).uuid);
        assertEquals(SynchroState.SYNC, app.getBookInfosLookup().findById(book.getId()).getSynchroState());
    }

    @Test
    public void syncedAndLocalBooksSelectedInTheLibraryDeletedEverywhere() throws Exception {
        LibraryActivity library = openLibrarySignedIn();
        BookInfos first = addBookToSync("Lektion 6");
        syncFrom(library);
        // The server's document count after the first book was synced, the baseline for the
        // deletion.
        int kept = serverRule.server.keptDocuments("erik1");
        BookInfos second = addBookToSync("Lektion 7");
        // The second book is LOCAL, so it never reaches the cloud and only the local delete
        // removes it.
        second.setSynchroState(SynchroState.LOCAL);
        app.getBookInfosLookup().save(second);

        // The library opened again lists the synced book and the local one: both selected, then
        // the local one deleted in its confirmation and the synced one everywhere in the cloud's
        // dialog (under it).
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // A long click starts the selection on row 0 and a click adds row 1, so both books are
        // selected.
        LibraryActivityTest.row(library, 0).performLongClick();
        LibraryActivityTest.row(library, 1).performClick();
        LibraryActivityTest.pick(library, R.string.delete_label);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The cloud's dialog is second to last in the shown list, under the local confirmation
        // that is the latest and is confirmed first.
        AlertDialog dialog = (AlertDialog) shown.get(shown.size() - 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ticking everywhere sends the delete of the synced book to the server, so its document
        // count drops by exactly one.
        dialog.findViewById(R.id.everywhere).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService(startedSyncService());

        assertEquals(kept - 1, serverRule.server.keptDocuments("erik1"));
        assertNull(app.getBookInfosLookup().findById(first.getId()));
        assertNull(app.getBookInfosLookup().findById(second.getId()));
    }

    @Test
    public void readingPositionPushedToTheCloud() throws Exception {
        LibraryActivity library = openLibrarySignedIn();
        BookInfos book = addBookToSync("Lektion 4");
        syncFrom(library);
        book = app.getBookInfosLookup().findById(book.getId());
        assertTrue(book.isSynchronized());

        Annotation position = AnnotationFactory.create(AnnotationKind.POSITION);
        position.bookId = book.getId();
        // Any location string does here; the server's copy is compared with it verbatim.
        position.location = "#point(/1/6/2:40)";
        app.getAnnotationManager().save(position);
        // no Wi-Fi here: positions may go over any connection
        app.getAppPreferences().edit().putBoolean("syncWifiOnly", false).commit();
        // The reader SDK passed along is the one the position annotation reports.
        BackgroundSyncService.uploadLastPosition(app, book, position.getReaderSdk());
        Intent upload = startedSyncService();
        assertEquals("UPLOAD_LAST_POSITION", upload.getAction());
        runService(upload);

        CloudService cloud = app.getCloudService();
        // Reads a chunk of the account's revisions straight from the server using the
        // subscription's account UUID; the last annotation revision flagged lastPosition is the
        // one checked.
        RevisionsResponse onCloud = new RevisionsResponse(new CloudApi(cloud.getSubscription().getAccountUuid(), cloud)
                .fetch(SyncUrls.chunkUrl(0, 100, 0, null)), null);
        JsonObject sent = null;
        for (ResetResponse revision : onCloud.revisions) {
            if (revision.reset.type == SynchroType.ANNOTATION && revision.reset.data.optBoolean("lastPosition", false)) {
                sent = revision.reset.data;
            }
        }
        assertNotNull(sent);
        assertEquals("#point(/1/6/2:40)", sent.optString("location", null));
        // The bookId sent is the book's cloud uuid, not its local id.
        assertEquals(book.uuid.intValue(), sent.optInt("bookId", 0));
    }

    @Test
    public void pushRegistrationGivenToTheCloudWithTheSyncStatus() throws Exception {
        LibraryActivity library = openLibrarySignedIn();
        // The static token gives registration a known value, and the finally block clears it so no
        // other test sees it.
        InstanceID.token = "push-token-1";
        try {
            // as the cloud sign-in starts it
            GcmRegistrationStarter.startRegistration(app);
            Intent register = started(RegistrationIntentService.class);
            RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, register).create().get();
            // onHandleIntent is protected, so it is called through reflection, running the
            // registration synchronously on this thread.
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, register));
        } finally {
            InstanceID.token = null;
        }
        Intent registered = startedSyncService();
        assertEquals("C2DM_REGISTER", registered.getAction());
        Robolectric.buildService(BackgroundSyncService.class, registered).create().startCommand(0, 1);
        // The registration is polled for up to 200 rounds of 50 ms (about ten seconds) until the
        // cloud service records it as Present.
        for (int i = 0; i < 200 && app.getCloudService().getC2dmRegistration().state != C2dmRegistration.State.Present; i++) {
            Thread.sleep(50);
        }
        assertEquals("push-token-1", app.getCloudService().getC2dmRegistration().registrationId);

        // The following sync carries the stored token to the server, where it is read back per
        // account.
        syncFrom(library);
        assertEquals("push-token-1", serverRule.server.pushRegistration("erik1"));
    }

    @Test
    public void sketchRefusedByAFullCloudShownToTheUser() throws Exception {
        LibraryActivity library = openLibrarySignedIn();
        // Zero disk space makes the server refuse the sketch upload.
        serverRule.server.setDiskSpace("erik1", 0);
        BookInfos book = addBookToSync("Lektion 5");
        Annotation sketch = saveSketch(book);

        syncFrom(library);
        // A sync the user started reports the full storage in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Your cloud storage is full"));
        // The sketch's sync entry keeps the UPLOAD action, so a later sync tries to send it again.
        assertEquals(SynchroAction.UPLOAD, app.getSynchroService()
                .findByDocument(sketch.getId(), Collections.singletonList(CloudFileType.NOTE_SKETCH)).get(0).action);
    }

    @Test
    public void newerProtocolSuggestedBySyncThenIgnoredForGood() throws Exception {
        LibraryActivity library = openLibrarySignedIn();
        BookInfos book = addBookToSync("Lektion 7");
        // With these API versions on the server the sync stops at the suggestion, and the book is
        // not sent, so its uuid stays null.
        serverRule.server.setApiVersions(0, 9);
        syncFrom(library);
        AlertDialog suggested = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.suggested_api_protocol_message), ((TextView) suggested.findViewById(R.id.tip)).getText().toString());
        assertNull(app.getBookInfosLookup().findById(book.getId()).uuid);

        // ignored with "Don't show again" ticked: the sync starts again and goes through
        suggested.findViewById(R.id.checkbox).performClick();
        // Pressing the negative button with "Don't show again" ticked closes the dialog and makes
        // the app send the sync command again, which runService then runs.
        suggested.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService(startedSyncService());
        assertNotNull(app.getBookInfosLookup().findById(book.getId()).uuid);

        // and the next sync goes on without the dialog
        BookInfos second = addBookToSync("Lektion 9");
        // Comparing the count of shown dialogs before and after proves no new dialog appeared,
        // whatever stays on screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        syncFrom(library);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNotNull(app.getBookInfosLookup().findById(second.getId()).uuid);
    }

    @Test
    public void storedFilesCountedInTheAccountsUsage() throws Exception {
        LibraryActivity library = openLibrarySignedIn();
        // With a quota of 1000 a stored size s shows as s * 100 / 1000 percent with integer
        // division, so 250 shows "(25%)"; requiring s >= 10 keeps the figure above zero.
        serverRule.server.setDiskSpace("erik1", 1000);
        Annotation sketch = saveSketch(addBookToSync("Lektion 8"));
        // the second sync reads the account's usage once the first has stored the sketch
        for (int i = 0; i < 2; i++) {
            syncFrom(library);
        }
        long size = app.getSynchroService().findByDocument(sketch.getId(), Collections.singletonList(CloudFileType.NOTE_SKETCH)).get(0).fileSize;
        EditIxrovelSyncPreferences screen = Robolectric.buildActivity(EditIxrovelSyncPreferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The usage text is the summary of the displayUsageStatistics preference in the sync
        // settings fragment.
        String usage = ((PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.content_wrapper))
                .findPreference("displayUsageStatistics").getSummary().toString();
        assertTrue(size + " " + usage, size >= 10 && usage.contains("(" + size * 100 / 1000 + "%)"));
    }

    @Test
    public void automaticSyncStartsFromItsAlarmAndStaysSilent() throws Exception {
        openLibrarySignedIn();
        // Zero space makes the sketch be refused as in the user case, but no toast may follow
        // here.
        serverRule.server.setDiskSpace("erik1", 0);
        BookInfos book = addBookToSync("Lektion 6");
        saveSketch(book);

        // as the sync settings schedule it
        BackgroundSyncService.scheduleAutoSync(app, 3600000L);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(3600000L, alarm.getIntervalMs());
        // The alarm's PendingIntent holds the service intent, which is run directly instead of
        // waiting for the alarm to fire.
        Intent auto = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(auto.getBooleanExtra("autoSync", false));
        runService(auto);
        // The book still syncs even though the sketch is refused.
        assertTrue(app.getBookInfosLookup().findById(book.getId()).isSynchronized());
        // the full cloud is not told to the user in an automatic sync
        assertNull(ShadowToast.getLatestToast());
    }
}
