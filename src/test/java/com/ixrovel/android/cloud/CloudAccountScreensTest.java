/*
 * Drives the settings screen's account entry and the dialogs it opens while the app's cloud
 * service talks to a server that each test shapes through serverRule.server: accounts, refused
 * logins with a message and a code, plans, and kept documents. setUp makes Rx work run inline and
 * clears the book singletons, so each click followed by an idle of the main looper leaves its
 * dialogs and started intents ready to read. Results are read from the cloud service's state, the
 * latest dialog's texts, and the intents Robolectric records instead of launching.
 */
package com.ixrovel.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.cloud.activities.CloudSelectFolderActivity;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.prefs.activities.EditIxrovelSyncPreferences;
import com.ixrovel.android.prefs.activities.EditPreferences;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.sync.DefaultSubscriptionSync;
import com.ixrovel.sync.SyncDevice;
import com.ixrovel.sync.SyncListener;
import com.ixrovel.sync.config.SyncConfig;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Date;

import stub.cloud.CloudServer;

/**
 * The cloud account as the settings screen drives it, against the cloud server's stand-in reached
 * through the app's own address (stubs/cloud/hosts): registration and sign-in through the login
 * dialogs, the dialogs of the cloud's errors, and log out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class CloudAccountScreensTest {
    /**
     * Host that the forgotten-password page must be opened on, over https.
     */
    private static final String HOST = "svc5.readerhub.example";

    /**
     * A new folder for each test, removed after it; it holds the sync folder the picker chooses
     * and is the root of the library book's path.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test instance gets a new rule, and its server is shaped by that test before each
     * sign-in.
     */
    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    /**
     * Kept so a test can pause and resume the same settings activity after leaving it.
     */
    private ActivityController<EditPreferences> settingsScreen;
    /**
     * The donation test replaces it with a screen built after sign-in; openedUrl reads from
     * whichever screen is current.
     */
    private EditPreferences settings;
    private CloudService cloud;

    @Before
    public void setUp() throws Exception {
        // The trampoline runs the cloud calls that a dialog's buttons start on the test thread, so
        // their results are in before press returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Cleared so the app builds its book state again instead of keeping a previous test's.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        // setup() brings the settings screen to resumed, and the idle runs what it posted, so
        // findPreference sees its entries.
        settingsScreen = Robolectric.buildActivity(EditPreferences.class).setup();
        settings = settingsScreen.get();
        idle();
        cloud = BookariApplication.getInstance().getCloudService();
    }

    @After
    public void tearDown() {
        // Removes the scheduler handlers, including the new-thread one a test installs, so later
        // tests get the defaults.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Runs everything queued on the main looper, including work posted by listeners and dialogs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        // The cast requires the latest dialog to be an AlertDialog; the folder list dialog is read
        // through ShadowDialog directly instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The field id must be in the dialog's layout; otherwise findViewById gives null and setText
     * throws NullPointerException.
     */
    private static void type(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static void press(AlertDialog dialog, int button) {
        // The idle after the click lets the dialog's handlers run and makes any dialog they open
        // the latest one.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Presses the account entry of the settings and fills the login dialog it opens. */
    private AlertDialog openLogin(String login, String password) {
        Preference account = settings.findPreference("bookariSync");
        // The click listener is called directly instead of clicking a list row; signed out, it
        // opens the login dialog, and signed in, it starts the account screen instead.
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        idle();
        AlertDialog dialog = latestDialog();
        type(dialog, R.id.input_login, login);
        type(dialog, R.id.input_password, password);
        return dialog;
    }

    @Test
    public void registeredThenSignedInFromTheSettings() {
        // The negative button of the login dialog opens registration and carries the typed login
        // over.
        press(openLogin("alice1", "secret1"), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog register = latestDialog();
        assertEquals("alice1", ((EditText) register.findViewById(R.id.input_login)).getText().toString());
        type(register, R.id.input_email, "alice@example.com");
        type(register, R.id.input_password2, "secret1");
        assertTrue(register.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(register, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.account_created_message),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // Registering leaves the cloud off; the later sign-in is what turns it on.
        assertFalse(cloud.isEnabled());

        press(openLogin("alice1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(cloud.isEnabled());
        // The subscription carries the email given at registration.
        assertEquals("alice@example.com", cloud.getSubscription().getUserEmail());
        Preference account = settings.findPreference("bookariSync");
        // Once signed in, the entry reads as the account, with the login as its summary.
        assertEquals(settings.getString(R.string.my_account), account.getTitle().toString());
        assertEquals("alice1", account.getSummary().toString());
    }

    private void signedIn(String login) {
        // Registers straight through the cloud service, skipping the register dialog, with an
        // email built from the login.
        cloud.signup(login, login + "@example.com", "secret1");
        press(openLogin(login, "secret1"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(cloud.isEnabled());
    }

    /** The address the last press opened in a browser. */
    private String openedUrl() {
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each call sees
        // the next one and never counts an intent twice.
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void donateEntryOpensTheDonationPageWhenThePlanShowsIt() {
        // A signed-out screen has no donation entry.
        assertNull(settings.findPreference("donate"));
        cloud.signup("dora1", "dora1@example.com", "secret1");
        // The server is told to show donation for this account before the sign-in.
        serverRule.server.setDonate("dora1", true);
        press(openLogin("dora1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        // The screen from setUp was built signed out, so the entry is looked for on one built
        // after sign-in.
        settings = Robolectric.buildActivity(EditPreferences.class).setup().get();
        idle();
        Preference donate = settings.findPreference("donate");
        donate.getOnPreferenceClickListener().onPreferenceClick(donate);
        idle();
        assertTrue(openedUrl().contains("/donation/donate"));
    }

    @Test
    public void loggedOutFromTheAccountScreen() {
        signedIn("alice1");
        Preference account = settings.findPreference("bookariSync");
        // Signed in, the same entry starts the account screen, whose intent is read here and built
        // by hand.
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditIxrovelSyncPreferences.class.getName(), open.getComponent().getClassName());
        EditIxrovelSyncPreferences screen = Robolectric.buildActivity(EditIxrovelSyncPreferences.class, open).setup().get();
        idle();

        // Log out asks for confirmation first; the positive button confirms.
        screen.findViewById(R.id.logout_settings).performClick();
        idle();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(cloud.isEnabled());
        assertTrue(screen.isFinishing());
        // The title check depends on pausing and resuming the original settings screen to show the
        // signed-out state.
        settingsScreen.pause().resume();
        idle();
        assertEquals(settings.getString(R.string.signin_label), settings.findPreference("bookariSync").getTitle().toString());
    }

    @Test
    public void cloudErrorsOfASignInShownInTheirDialogs() {
        cloud.signup("bobby1", "bobby1@example.com", "secret1");
        // wrong password: the account stays signed out, and nothing more is shown
        AlertDialog login = openLogin("bobby1", "wrong-password");
        press(login, DialogInterface.BUTTON_POSITIVE);
        assertFalse(cloud.isEnabled());
        assertEquals(login, latestDialog());

        // From here the server refuses this login with the given message and code, and the dialog
        // shows the message text unchanged.
        serverRule.server.refuseLogin("bobby1", "FAILED_TOO_MANY_DEVICES", CloudServer.TOO_MANY_DEVICES);
        press(openLogin("bobby1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(cloud.isEnabled());
        AlertDialog quota = latestDialog();
        assertEquals("FAILED_TOO_MANY_DEVICES", ((TextView) quota.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the too-many-devices dialog opens the device list page in a
        // browser.
        press(quota, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(openedUrl().contains("/device/list"));

        serverRule.server.refuseLogin("bobby1", "ERROR_NO_SUBSCRIPTION", CloudServer.NO_SUBSCRIPTION);
        press(openLogin("bobby1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog offer = latestDialog();
        // A no-subscription answer is an offer whose positive button reads yes and opens the
        // subscription page.
        assertEquals(settings.getString(R.string.yes), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(openedUrl().contains("/subscription/show"));

        // an error with no handler of its own: the generic error dialog
        serverRule.server.refuseLogin("bobby1", "ERROR_LOGIN_TAKEN", CloudServer.LOGIN_TAKEN);
        press(openLogin("bobby1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("ERROR_LOGIN_TAKEN", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        // the cloud needs a newer protocol than the app's
        serverRule.server.setApiVersions(9, 9);
        press(openLogin("bobby1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("API_PROTOCOL_NEEDED", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void forgottenPasswordPageOpenedForTheLogin() {
        AlertDialog login = openLogin("", "");
        login.findViewById(R.id.forgotten_password).performClick();
        // no login typed: the login field asks for it, nothing opens
        assertEquals(settings.getString(R.string.fill_user_name), ((EditText) login.findViewById(R.id.input_login)).getHint().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());

        type(login, R.id.input_login, "alice1");
        login.findViewById(R.id.forgotten_password).performClick();
        // The typed login goes into the query string of the page's address.
        assertTrue(openedUrl().startsWith("https://" + HOST + "/user/sendUserPasswordFromPseudo?login=alice1"));
    }

    @Test
    public void accountScreenShowsThePlanAndSendsTheTokenToUpgrade() {
        cloud.signup("alice1", "alice1@example.com", "secret1");
        serverRule.server.setSyncPlan("alice1", true);
        // the account's other device has sent a book and two sketches of it
        SyncDevice tablet = new SyncDevice("tablet");
        // The second device signs in with the same account and keeps its subscription, so the sync
        // below acts for that account.
        tablet.cloud.storeSubscription(tablet.cloud.login("alice1", "secret1", null, null, null, null, null, null, null).subscription);
        BookInfos lesson = tablet.savePendingBook("Lektion 3");
        for (String title : new String[] {"Skizze 1", "Skizze 2"}) {
            Annotation sketch = AnnotationFactory.create(ContentType.SKETCH);
            sketch.setTitle(title);
            // Setting bookId ties each sketch to the lesson book.
            sketch.bookId = lesson.getId();
            tablet.annotations.save(sketch);
        }
        // This listener answers false to every boolean callback and null to everything else, so
        // the sync never waits on a prompt.
        SyncListener quiet = (SyncListener) Proxy.newProxyInstance(SyncListener.class.getClassLoader(), new Class<?>[]{SyncListener.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        new DefaultSubscriptionSync(new SyncConfig(tablet.app, tablet.cloud, false)).sync(tablet.cloud.getSubscription(), quiet);
        // One book plus two sketches gives three documents kept for the account.
        assertEquals(3, serverRule.server.keptDocuments("alice1"));
        press(openLogin("alice1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        Preference account = settings.findPreference("bookariSync");
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        EditIxrovelSyncPreferences screen = Robolectric.buildActivity(EditIxrovelSyncPreferences.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();

        // Collects all the texts of the screen, one per line; each failed check prints this text
        // as its message.
        String texts = allTexts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("alice1"));
        assertTrue(texts, texts.contains("SYNC"));
        // The counts come from the other device's sync: 1 book and 2 sketches, exactly as that
        // device sent them.
        assertTrue(texts, texts.contains("0 " + screen.getString(R.string.megaoctet) + " / 100"));
        assertTrue(texts, texts.contains(screen.getString(R.string.stats_books) + ": 1 / 1000"));
        assertTrue(texts, texts.contains(screen.getString(R.string.stats_annotations) + ": 2 / 100000"));

        // the account's session with the cloud (as a sync opens it): its token goes with the account
        int uuid = cloud.getSubscription().getAccountUuid();
        // authenticate gives the token that the upgrade address is checked for, next to the
        // account uuid.
        String token = cloud.authenticate(uuid).token;
        screen.findViewById(R.id.upgrate_settings).performClick();
        String upgrade = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(upgrade, upgrade.contains("accountUuid=" + uuid) && upgrade.contains("token=" + token));
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp") // the folder row within the screen
    public void syncFolderChosenOnTheFirstSync() throws Exception {
        cloud.signup("alice1", "alice1@example.com", "secret1");
        serverRule.server.setSyncPlan("alice1", true);
        press(openLogin("alice1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        // the first sign-in opens the account's sync settings for its first sync
        Intent firstSync = shadowOf(settings.getApplication()).getNextStartedActivity();
        // The first sign-in starts this screen through the application, so its intent is on the
        // application's shadow, not on the settings activity's.
        assertEquals(EditIxrovelSyncPreferences.class.getName(), firstSync.getComponent().getClassName());
        EditIxrovelSyncPreferences screen = Robolectric.buildActivity(EditIxrovelSyncPreferences.class, firstSync).setup().get();
        idle();

        // the sign-in chose a folder of the library: choosing another one opens the folder picker
        assertTrue(screen.findViewById(R.id.sync_folder_settings).isShown());
        screen.findViewById(R.id.sync_folder_settings).performClick();
        idle();
        // This dialog is a MaterialDialog, so it is read without latestDialog's AlertDialog cast.
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The list has no child rows until it is measured and laid out; 1080 by at most 1920
        // pixels gives the rows room.
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 1080, 1920);
        // Clicks the second row, which opens the folder picker, as the next assert checks.
        choices.getChildAt(1).performClick();
        idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(CloudSelectFolderActivity.class.getName(), pick.getComponent().getClassName());

        File chosen = folder.newFolder("synced");
        // The picker is given the temporary folder through the FOLDER extra.
        pick.putExtra("FOLDER", chosen.getPath());
        CloudSelectFolderActivity picker = Robolectric.buildActivity(CloudSelectFolderActivity.class, pick).setup().get();
        idle();
        picker.findViewById(R.id.select_default).performClick();
        idle();
        AlertDialog confirm = latestDialog();
        // Both sides use canonical paths, so a link inside the temporary folder's path doesn't
        // break the comparison.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains(chosen.getCanonicalPath()));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The resolver turns the stored sync folder back into the chosen absolute path.
        assertEquals(chosen.getCanonicalPath(), SyncFolderResolver.getInstance().resolvePath(cloud.getSyncFolder()));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void nestedLibraryFolderChosenOnTheFirstSync() throws Exception {
        // the library's one book lies in a folder within a folder
        BookInfos book = new BookInfos();
        book.setTitle("Lektion 1");
        book.setFilePath(folder.getRoot() + "/Books/German/lektion1.epub");
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        // The FOLDER value is the part of the book's path between the temporary root and the file,
        // two levels deep.
        book.addMetadata(Metadata2.create(TypeMetadata.FOLDER, "Books/German"));
        // Saved straight into the app's book store, not through any screen.
        BookariApplication.getInstance().getBookInfosLookup().save(book);

        cloud.signup("alice1", "alice1@example.com", "secret1");
        serverRule.server.setSyncPlan("alice1", true);
        // The sign-in on a background thread, as in the app, waited for a bounded time: its folder
        // sizes once looped forever on such a folder (Robolectric ignores @Test(timeout)).
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.newThread());
        press(openLogin("alice1", "secret1"), DialogInterface.BUTTON_POSITIVE);
        // Background work on a new thread reaches the cloud while the test idles the main looper
        // every 50 ms; 600 rounds cap the wait near 30 s.
        for (int i = 0; i < 600 && !"Books/German".equals(cloud.getSyncFolder()); i++) {
            Thread.sleep(50);
            idle();
        }
        // The sign-in picked the book's nested folder.
        assertEquals("Books/German", cloud.getSyncFolder());
    }

    /**
     * Collects every TextView's text, visible or not and empty or not, depth first; EditTexts and
     * buttons count as TextViews.
     */
    private static String allTexts(android.view.View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(allTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
