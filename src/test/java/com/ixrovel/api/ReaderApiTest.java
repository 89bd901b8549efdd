/*
 * Drives the reader API from the example MainActivity built in setUp, pressing its buttons and
 * following the intents, results, dialogs and broadcasts that the reader side produces. Each test
 * reads the next activity, activity-for-result or service recorded by the example's shadow. It
 * then often builds the target component from that very intent to run the other half of the
 * exchange. Main-thread work only runs when a test idles the main looper. Downloads come from a
 * throwaway HTTP server on the loopback interface that serves one bundled asset, and a receiver on
 * the application collects the API's broadcasts.
 */
package com.ixrovel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSplashScreen;
import com.ixrovel.android.library.activities.DownloadActivity;
import com.ixrovel.android.license.LicenseState;
import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.api.example.MainActivity;
import com.ixrovel.api.internal.ReaderApi;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reader API as another app drives it, through the example app's buttons: the library splash,
 * a book opened at a location, the activation screen's requests and results, a download into a
 * folder reported by broadcasts, and its cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderApiTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    /**
     * A fresh, empty directory for every test, used as the download target so a test can check or
     * count what was written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity example;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any button is pressed.
        example = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void press(int id) {
        // A click runs synchronously, but anything it posts to the main looper only runs once the
        // looper is idled, so press idles it before the caller asserts.
        example.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void libraryButtonOpensTheSplashScreen() {
        press(R.id.library);
        // getNextStartedActivity returns the oldest start not yet read, so this checks the first
        // activity the button started.
        assertEquals(BookariSplashScreen.class.getName(), shadowOf(example).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookAtLocationOpensInTheReaderAtThatLocation() throws Exception {
        press(R.id.epub_location);
        Intent download = shadowOf(example).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // Only the tail of the path is checked, which leaves the storage root free to differ
        // between environments.
        assertTrue(download.getData().getPath().endsWith("/Ixrovel/example.epub"));

        // The recorded intent is replayed into a real DownloadActivity, which passes the book on
        // to the reader; the idle lets any step it posted run before the next started activity is
        // read.
        DownloadActivity opener = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reader = shadowOf(opener).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader SDK travels as the name string of the format's readerSDK enum constant.
        assertEquals(FileFormat.EPUB2.readerSDK.name(), reader.getStringExtra("READER_SDK"));
        // A single-book build opens its course book, at the asked location.
        BookOpenCommand command = BookOpenCommand.fromIntent(reader);
        assertEquals("OPS/main17.xml#point(/1/4/2/2/4/6/1:0)", command.location);
        // A non-null bookInfos shows that the command resolved a book and did not carry only a
        // path.
        assertNotNull(command.bookInfos);
    }

    @Test
    public void activationRequestsAndTheirResults() {
        press(R.id.drm_vendorid_activation);
        ShadowActivity.IntentForResult activation = shadowOf(example).getNextStartedActivityForResult();
        assertEquals(ActivateDeviceActivity.class.getName(), activation.intent.getComponent().getClassName());
        assertEquals("ACTIVATE_DEVICE", activation.intent.getAction());
        // The activation request uses code 1 and the deactivation below uses 0; the results fed
        // back with receiveResult are tied to the request through this intent.
        assertEquals(1, activation.requestCode);
        assertEquals("ExampleVendor", activation.intent.getStringExtra("DRM_VENDOR_DISPLAY_NAME"));

        // receiveResult delivers to the example's onActivityResult as if the started activity had
        // finished, here with the user name and device name extras; the toast quotes the user
        // name.
        shadowOf(example).receiveResult(activation.intent, Activity.RESULT_OK,
                new Intent().putExtra(ActivateDeviceActivity.USERNAME, "vendor.user@mail.example").putExtra(ActivationResult.DEVICE_NAME, "phone"));
        assertEquals("Activation OK for vendor.user@mail.example", ShadowToast.getTextOfLatestToast());
        // A cancelled result with no data intent still has to be handled, and it ends in a dialog
        // rather than a toast.
        shadowOf(example).receiveResult(activation.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Deactivation goes to the same activity class and is told apart only by its action and
        // request code.
        press(R.id.drm_deactivation);
        ShadowActivity.IntentForResult deactivation = shadowOf(example).getNextStartedActivityForResult();
        assertEquals(ActivateDeviceActivity.class.getName(), deactivation.intent.getComponent().getClassName());
        assertEquals("DEACTIVATE_ALL_ACTIVATIONS", deactivation.intent.getAction());
        assertEquals(0, deactivation.requestCode);
    }

    @Test
    public void refusedActivationReturnsItsErrorToTheApp() {
        // Both activation buttons go through the same refusal path; each pass reads the next
        // started request and the newest dialog, so the first pass must not leave anything the
        // second would pick up by mistake.
        for (int button : new int[] {R.id.drm_activation, R.id.drm_vendorid_activation}) {
            press(button);
            ShadowActivity.IntentForResult request = shadowOf(example).getNextStartedActivityForResult();
            // The request is run in a real ActivateDeviceActivity, so the reader's own refusal
            // handling is exercised and its result intent is real.
            ActivateDeviceActivity activation = Robolectric.buildActivity(ActivateDeviceActivity.class, request.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The AdobeDRM stand-in refuses: the reader shows the error, which the user closes.
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            String message = textOf(error, android.R.id.message);
            // Pressing the negative button closes the error; after the idle the activity must be
            // finishing and have set RESULT_CANCELED.
            error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activation.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activation).getResultCode());
            // The activity's result intent goes back to the example exactly as produced, so the
            // error details it carries reach the app's own dialog.
            shadowOf(example).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(activation).getResultIntent());
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(message, textOf(shown, android.R.id.message));
            // The app's title is the reader's title, then ": ", then the errorId of
            // DRMErrorType.UNKNOWN, so a title T with id E shows as "T: E".
            assertEquals(textOf(error, android.support.v7.appcompat.R.id.alertTitle) + ": " + DRMErrorType.UNKNOWN.errorId,
                    textOf(shown, android.support.v7.appcompat.R.id.alertTitle));
        }
    }

    /**
     * Reads the text of the view with this id in a shown dialog; it fails with an exception if the
     * dialog has no such TextView.
     */
    private static String textOf(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Starts the download service cold, as another app does, on two books of this test's server;
     * returns the API's broadcasts.
     */
    private List<Intent> downloadTwoBooksInto(String target) throws Exception {
        // The book's bytes come from the app's own assets and are held in memory, so every request
        // can be answered with the full, known length.
        BookariApplication app = (BookariApplication) example.getApplication();
        byte[] book;
        try (InputStream in = app.getAssets().open("3247_9782700562491.epub")) {
            book = IOUtils.toByteArray(in);
        }
        // Port 0 lets the system choose a free port, read back from getAddress below; a backlog of
        // 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same EPUB, so course.epub and lesson.epub are byte for byte the
        // same; the length is sent before the body as a fixed-length response.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/epub+zip");
            exchange.sendResponseHeaders(200, book.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(book);
            }
        });
        server.start();
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // The four API actions share one prefix, and all of them, including errors and cancels,
        // land in the one list in arrival order.
        for (String action : new String[] {"PROGRESS_UPDATED", "PROGRESS_FINISHED", "CANCEL_FINISHED", "ERROR"}) {
            filter.addAction("com.ixrovel.android.reader.api." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Intent intent = ReaderApi.createDownloadIntent(app, url + "/course.epub", target);
            // A second URL is added to the DOWNLOAD_BOOKS_URLS list already in the intent, so a
            // single start command asks for two books.
            intent.getStringArrayListExtra("DOWNLOAD_BOOKS_URLS").add(url + "/lesson.epub");
            // create followed by startCommand(0, 1) starts the service as the system would, with
            // start id 1; the idle then delivers work posted back to the main thread and the
            // broadcasts.
            Robolectric.buildService(DownloadBookService.class, intent).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // stop(0) closes the server at once, and the finally block makes it run even when
            // starting the service throws.
            server.stop(0);
        }
        return received;
    }

    @Test
    public void downloadIntoAFolderIsReportedByBroadcasts() throws Exception {
        String target = folder.getRoot().getAbsolutePath();
        List<Intent> received = downloadTwoBooksInto(target);

        // The download must report progress before anything else.
        assertEquals("com.ixrovel.android.reader.api.PROGRESS_UPDATED", received.get(0).getAction());
        List<String> names = new ArrayList<>();
        for (Intent intent : received) {
            // Only finished broadcasts carry a file path; collecting their names in arrival order
            // checks both the order in which the books finish and that each keeps the file name of
            // its URL.
            if ("com.ixrovel.android.reader.api.PROGRESS_FINISHED".equals(intent.getAction())) {
                File book = new File(intent.getStringExtra("BOOK_FILE_PATH"));
                assertTrue(book.getPath(), book.getPath().startsWith(target) && book.isFile());
                names.add(book.getName());
            }
        }
        assertEquals(Arrays.asList("course.epub", "lesson.epub"), names);
    }

    @Test
    public void blockedLicenceDownloadsNothingAndSaysSo() throws Exception {
        // The stored licence is blocked, and no OEM key is installed.
        BookariApplication app = (BookariApplication) example.getApplication();
        app.licenseManager.createKeyFile();
        app.licenseManager.updateState(LicenseState.BLOCKED, "", false);

        List<Intent> received = downloadTwoBooksInto(folder.getRoot().getAbsolutePath());

        // Exactly one broadcast, the error, with no progress before it.
        assertEquals(1, received.size());
        assertEquals("com.ixrovel.android.reader.api.ERROR", received.get(0).getAction());
        // The message is the app's invalid-preinstalled string formatted with the language name
        // "German".
        assertEquals(app.getString(R.string.invalid_preinstalled_application, "German"), received.get(0).getStringExtra("DRM_ERROR_MESSAGE"));
        // The blocked state stops the download before any file is written into the target folder.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void exampleDownloadDialogFollowsBroadcastsAndCancels() {
        // This button starts the download service rather than an activity, and shows a progress
        // dialog straight away.
        press(R.id.fulfill_epub);
        Intent download = shadowOf(example).getNextStartedService();
        assertEquals("DOWNLOAD_BOOK", download.getAction());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        // The test sends the broadcast itself, so only the dialog's reaction is checked: current
        // 40 of a total of 100 shows as progress 40.
        example.sendBroadcast(new Intent("com.ixrovel.android.reader.api.PROGRESS_UPDATED")
                .putExtra("PROGRESS_CURRENT", 40).putExtra("PROGRESS_TOTAL", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, dialog.getCurrentProgress());

        // Cancelling the dialog starts the service again with the cancel action, spelled as the
        // code spells it.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Intent cancel = shadowOf(example).getNextStartedService();
        assertEquals("CANCEL_DOWNLOAD_BOOOK_ACTION", cancel.getAction());
        // The cancel command run on a newly created service must make the service stop itself.
        DownloadBookService service = Robolectric.buildService(DownloadBookService.class, cancel).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // CANCEL_FINISHED is sent as the service reports the end of a cancel; after it is handled
        // the dialog must no longer be showing.
        example.sendBroadcast(new Intent("com.ixrovel.android.reader.api.CANCEL_FINISHED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
