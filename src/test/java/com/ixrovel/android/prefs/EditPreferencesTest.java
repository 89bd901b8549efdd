/*
 * Exercises the settings screens under Robolectric after starting the app through its splash
 * screen, with RxJava's IO work run inline. open builds a preference screen and runs its posted
 * work. click calls an entry's click listener directly and runs whatever that posts, after which
 * started activities and the latest dialog are read from the shadows. Store links become
 * resolvable by registering an activity for the market URI before the click. Some tests swap
 * private fields by reflection, such as the licence strategy, to reach states this edition never
 * takes on its own.
 */
package com.ixrovel.android.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.cookie.dictionary.model.Dictionary;
import com.hw.cookie.dictionary.model.DictionaryRegistry;
import com.hw.cookie.dictionary.model.DictionaryRepository;
import com.hw.cookie.ebookreader.model.BookInfos;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.activities.DictionariesManagementActivity;
import com.ixrovel.android.library.activities.HtmlTextViewActivity;
import com.ixrovel.android.library.activities.LibraryActivityTest;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.license.LicenseManager;
import com.ixrovel.android.license.LicenseState;
import com.ixrovel.android.license.LicenseStrategy;
import com.ixrovel.android.opds.activities.CatalogueScreensTest;
import com.ixrovel.android.prefs.activities.AboutPreferences;
import com.ixrovel.android.prefs.activities.EditLexiconPreferences;
import com.ixrovel.android.prefs.activities.EditLibraryPreferences;
import com.ixrovel.android.prefs.activities.EditPreferences;
import com.ixrovel.android.prefs.activities.ManageDrmAccountsActivity;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.widgets.ViewPreferenceScreen;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;

/**
 * The main settings screen: its entries open their screens and HTML pages, the trial entry shows
 * the days left (or the offer to buy once blocked) and opens the store page; the about screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class EditPreferencesTest {
    /**
     * One day in milliseconds, used to build the trial expiry date.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private BookariApplication app;

    @Before
    public void setUp() {
        // Trampoline runs IO work on the calling thread, so what the screens load is in place when
        // setup returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Static instances kept from an earlier test are cleared so that the splash screen builds
        // them for this test's application.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        // The dictionaries of a previous test's app (their ids in its database) are forgotten.
        DictionaryRegistry.setInstance(new DictionaryRegistry());
        // The splash screen is built only to start the app; its application is the one every test
        // uses.
        app = (BookariApplication) Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup().get().getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Restores RxJava's default schedulers, including after the cover test swaps in a
        // single-thread one.
        RxJavaPlugins.reset();
    }

    /**
     * Generic over PreferenceActivity so that callers get the concrete screen type back; idling
     * runs what the screen posted while starting.
     */
    private static <T extends PreferenceActivity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        // Calls the entry's listener directly rather than clicking a view; an entry with no
        // listener makes this throw a NullPointerException, which fails the test.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store page of an app, which an installed store app shows. */
    private Intent storePage(String packageName) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Registering a matching activity lets the package manager resolve this intent, so code
        // that looks for a handler finds the store.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store.example";
        market.activityInfo.name = "store.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, market);
        return store;
    }

    @Test
    public void entriesOpenTheirScreensAndPages() {
        EditPreferences settings = open(EditPreferences.class);
        // This edition is no trial: no trial entry.
        assertNull(settings.findPreference("trialVersion"));

        click(settings, "preferencesLibrary");
        assertEquals(EditLibraryPreferences.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(settings, "endUserLicense");
        // The licence entry starts an intent that carries the page title in its TITLE extra.
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(app.getString(R.string.license_agreement), page.getStringExtra("TITLE"));
        // The page screen is built from that same intent, so it receives the same extras.
        HtmlTextViewActivity html = Robolectric.buildActivity(HtmlTextViewActivity.class, page).setup().get();
        CharSequence shown = ((TextView) html.findViewById(R.id.textview_widget)).getText();
        assertTrue(shown.length() > 0);
        // With no '<' in the text, the HTML was rendered rather than shown as markup.
        assertFalse(shown.toString().contains("<"));
        assertEquals(app.getString(R.string.license_agreement), html.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void trialEntryShowsDaysLeftOrBuyAndOpensTheStorePage() {
        LicenseManager license = app.licenseManager;
        // The original strategy is kept so that the proxy below can pass every other call to it.
        LicenseStrategy edition = ReflectionHelpers.getField(license, "strategy");
        // A proxy over LicenseStrategy answers true to isTrialMode and forwards every other method
        // to the kept strategy, including equals and toString, which turns this edition into a
        // trial.
        ReflectionHelpers.setField(license, "strategy", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {LicenseStrategy.class},
                (proxy, method, args) -> "isTrialMode".equals(method.getName()) ? Boolean.TRUE : method.invoke(edition, args)));
        // The expiry is set 10 days and 12 hours ahead, and the summary must read 10 days; the
        // extra half day keeps the count from falling to 9 if time passes while the test runs.
        license.updateStateWithExpiry(LicenseState.VALID, "", new Date(System.currentTimeMillis() + 10 * DAY + DAY / 2), true);
        // The trial entry opens the store page of com.ixrovel.reader.android, not the page of this
        // app's own package.
        Intent store = storePage("com.ixrovel.reader.android");

        EditPreferences settings = open(EditPreferences.class);
        assertEquals(app.getString(R.string.expire_days, "10"), settings.findPreference("trialVersion").getSummary().toString());
        click(settings, "trialVersion");
        // The store activity is started from the application, so the intent is read from the app's
        // shadow rather than the screen's.
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());

        // Once the state is blocked, a newly opened settings screen must offer the full version
        // instead of a day count.
        license.updateState(LicenseState.BLOCKED, "", false);
        settings = open(EditPreferences.class);
        assertEquals(app.getString(R.string.buy_full_version_description), settings.findPreference("trialVersion").getSummary().toString());
    }

    @Test
    public void rateThisAppOpensTheAppsStorePage() {
        // Unlike the trial entry, rating opens the store page of the app's own package.
        Intent store = storePage(app.getPackageName());
        EditPreferences settings = open(EditPreferences.class);
        click(settings, "rateThisApp");

        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rate_me_title), ((TextView) rate.findViewById(R.id.alertTitle)).getText().toString());
        // The rating dialog's positive button is what starts the store.
        rate.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void personalDataConsentShownAsItStandsStopsAndStartsTheAnalytics() {
        // At first start the analytics run, and the box says so.
        assertTrue(app.analytics != null);
        EditPreferences settings = open(EditPreferences.class);
        CheckBoxPreference consent = (CheckBoxPreference) settings.findPreference("personalDataCollect");
        assertTrue(consent.isChecked());

        // Preference.onClick toggles the box the way a tap does, including the call to its change
        // listener, which setChecked alone would skip.
        ReflectionHelpers.callInstanceMethod(consent, "onClick");
        // With a default of true, this passes only if false was stored.
        assertFalse(app.getAppPreferences().getBoolean("personalDataCollect", true));
        // Withdrawing consent must also stop the analytics, leaving the field null.
        assertNull(app.analytics);

        ReflectionHelpers.callInstanceMethod(consent, "onClick");
        // Here the default is false, so this passes only if true was stored.
        assertTrue(app.getAppPreferences().getBoolean("personalDataCollect", false));
        assertTrue(app.analytics != null);
    }

    @Test
    public void clearTheCachesAndRestartAreNotOffered() {
        EditPreferences settings = open(EditPreferences.class);
        assertNull(settings.findPreference("flush"));
        assertNull(settings.findPreference("restart"));
    }

    @Test
    public void newCoversAskedOnTheLibraryScreenAreMadeByTheNextScreen() throws Exception {
        List<BookInfos> books = new ArrayList<>();
        for (String title : new String[] {"Zauberberg", "Tonio"}) {
            // The cover flag passed to writeEpub is true only on the first pass, while books is
            // still empty.
            File file = new File(app.getFilesDir(), title + ".epub");
            // Only the first names a cover image; both are imported without their covers.
            LibraryActivityTest.writeEpub(file, title, "Thomas Mann", "Roman", books.isEmpty());
            books.add(app.librarySynchronizer.loadBook(file, false));
        }
        // Importing alone made no cover file for the first book, so the later check proves that
        // the regeneration made it.
        assertFalse(CoverCache.getInstance().getCoverFile(books.get(0)).exists());
        EditLibraryPreferences library = open(EditLibraryPreferences.class);
        click(library, "generateCovers");
        // The library screen only marks the regeneration as pending; no cover is drawn at this
        // point.
        assertTrue(app.isCoverRegenerationPending());

        // The image loader clears its disk cache off the main thread only.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Polls at most 100 times, 50 ms apart, about 5 s in all, and idles the main looper each
        // time so work posted back from the single thread runs; the loop ends early once nothing
        // is pending.
        for (int i = 0; i < 100 && app.isCoverRegenerationPending(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(app.isCoverRegenerationPending());
        assertTrue(CoverCache.getInstance().getCoverFile(books.get(0)).exists());
        // The second book names no cover image, so no cover file is made for it.
        assertFalse(CoverCache.getInstance().getCoverFile(books.get(1)).exists());
    }

    @Test
    public void lexiconEntryLeadsToTheDictionaries() {
        EditPreferences settings = open(EditPreferences.class);
        click(settings, "preferencesLexicon");
        Intent lexicon = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditLexiconPreferences.class.getName(), lexicon.getComponent().getClassName());

        // The lexicon screen is built from the started intent, which keeps its extras.
        EditLexiconPreferences screen = Robolectric.buildActivity(EditLexiconPreferences.class, lexicon).setup().get();
        click(screen, "prefEmbeddedDictionaries");
        assertEquals(DictionariesManagementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingOneDictionaryKeepsTheOthers() throws Exception {
        DictionaryRepository dictionaries = app.getDictionaryService();
        File folder = new File(app.getFilesDir(), "dictionaries");
        folder.mkdirs();
        for (String name : new String[] {"GER_ENG", "ENG_GER"}) {
            File file = new File(folder, name + ".mnodict");
            // The display names checked below are these file names without the .mnodict extension.
            file.createNewFile();
            dictionaries.loadFromFile(file);
        }
        DictionariesManagementActivity screen = Robolectric.buildActivity(DictionariesManagementActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's root layout holds the list as its first child and, as its second, the
        // button that deletes the ticked rows.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) content.getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter, and only the GER_ENG row has its box
            // ticked.
            View row = list.getAdapter().getView(i, null, list);
            if ("GER_ENG".equals(((TextView) row.findViewById(R.id.title_view)).getText().toString())) {
                row.findViewById(R.id.checkbox).performClick();
            }
        }
        content.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The list and the repository must both lose GER_ENG and nothing else.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ENG_GER", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title_view)).getText().toString());
        List<String> left = new ArrayList<>();
        for (Dictionary dictionary : dictionaries.getAvailable()) {
            left.add(dictionary.getDisplayName());
        }
        // These are the repository's remaining entries, in the order getAvailable returns them.
        assertEquals(Arrays.asList("ENG_GER", "Google", "Wikipedia", "Wiktionary"), left);
    }

    @Test
    public void aboutScreenShowsTheVersionAndCopiesTheInfos() {
        AboutPreferences about = open(AboutPreferences.class);
        assertEquals("1.15 - Build 49", about.findPreference("about_version").getSummary().toString());

        ViewPreferenceScreen copy = (ViewPreferenceScreen) about.findPreference("copy_about");
        // The copy button's listener is taken from the preference's private map, keyed by view id,
        // and called with a null view, so it must not need the view it is given.
        ReflectionHelpers.<java.util.Map<Integer, android.view.View.OnClickListener>>getField(copy, "clickListeners").get(R.id.copy_settings).onClick(null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A ': ' in the copied text shows that label and value pairs were written.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(": "));
    }

    @Test
    public void adobeAccountAskedThenRefusedByTheActivation() {
        // the DRM accounts screen, as a DRM error's settings button opens it
        ManageDrmAccountsActivity screen = Robolectric.buildActivity(ManageDrmAccountsActivity.class, ManageDrmAccountsActivity.createIntent(app)).setup().get();
        RecyclerView accounts = screen.findViewById(R.id.drmAccountsListRv);
        // Lays out the list so that its rows exist as children.
        CatalogueScreensTest.layOut(accounts);
        // no activation yet: the add-account row alone
        assertEquals(1, accounts.getChildCount());
        accounts.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two logins are tried: the first dialog comes from the add row, the second from the
        // error's OK asking again.
        for (String login : new String[]{"reader1@example.com", "reader2@example.com"}) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input_login)).setText(login);
            ((EditText) dialog.findViewById(R.id.input_password)).setText("secret");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the activation (Adobe's stand-in) refuses: its error, whose OK asks again
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.drm_error_unknown), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both refusals leave the adapter with only its add row, so no account was stored.
        assertEquals(1, accounts.getAdapter().getItemCount());
    }
}
