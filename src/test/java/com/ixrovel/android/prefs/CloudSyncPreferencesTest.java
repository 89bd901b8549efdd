/*
 * Opens the cloud sync settings screen for an account stored as signed in, with RxJava's IO work
 * run inline so everything loaded is on screen when setup returns. One test picks sync
 * frequencies, reads the alarm the app schedules, then reads the stored auto-sync flag. The other
 * feeds in disk usage figures and reads the summary they produce. The IO scheduler handler is
 * reset after each test.
 */
package com.ixrovel.android.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.prefs.activities.EditIxrovelSyncPreferences;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.preferences.CloudPreferences;
import com.ixrovel.json.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The cloud sync settings of a signed-in account: the account and its usage are shown, and the
 * frequency chosen for the automatic sync schedules it (NEVER turns it off for the sync service too).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class CloudSyncPreferencesTest {

    /**
     * Set by syncSettingsOf and read by the tests afterwards for services and strings.
     */
    private BookariApplication app;

    @After
    public void tearDown() {
        // Without this reset, the trampoline handler would stay installed for later tests run in
        // the same JVM.
        RxJavaPlugins.reset();
    }

    /** The app started, the account signed in, and its cloud sync settings opened. */
    private PreferenceFragmentCompat syncSettingsOf(JsonObject account) throws Exception {
        // Trampoline runs IO work on the calling thread at once, so the screen's loaded data is in
        // place when setup returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        app = (BookariApplication) Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup().get().getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Storing the subscription is what makes the account count as signed in before the screen
        // opens.
        app.getCloudService().storeSubscription(EndUserSubscription.from(account));

        EditIxrovelSyncPreferences screen = Robolectric.buildActivity(EditIxrovelSyncPreferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.content_wrapper);
        return (PreferenceFragmentCompat) fragment;
    }

    /** A signed-in account whose plan syncs. */
    private static JsonObject syncingAccount() throws Exception {
        EndUserSubscription account = new EndUserSubscription(42, "reader@mail.example", CloudService.accountKey("reader@mail.example", "secret"));
        // The sync feature set to true in the account's JSON marks a plan that allows syncing.
        return account.toJson().put("features", new JsonObject().putBoolean("sync", true));
    }

    @Test
    public void frequencyChosenForTheAccountSchedulesTheSync() throws Exception {
        PreferenceFragmentCompat settings = syncSettingsOf(syncingAccount());
        assertEquals("reader@mail.example", settings.findPreference("displayUsageStatistics").getTitle().toString());

        ListPreference frequency = (ListPreference) settings.findPreference("syncAuto");
        // setValue does not call the change listener, so the test calls the listener first, as a
        // user's choice would, and requires it to accept the value before storing it.
        assertTrue(frequency.callChangeListener("15"));
        frequency.setValue("15");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The value "15" is read as minutes: the repeating alarm's interval must be 15 × 60 000 =
        // 900 000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(15), alarms.getNextScheduledAlarm().interval);

        assertTrue(frequency.callChangeListener("0"));
        frequency.setValue("0");
        // The value "0" must cancel the alarm, leaving none scheduled.
        assertEquals(null, alarms.getNextScheduledAlarm());
        // A fresh CloudPreferences over the stored preferences reads the flag back, so the check
        // sees the persisted value rather than one held by the screen.
        CloudPreferences cloud = new CloudPreferences(AppPreferences.from(app.getPreferences()), app.getReaderStore());
        assertFalse(cloud.isAutoSyncEnabled());
    }

    @Test
    public void diskUsageAboveTwoGigabytesShownWhole() throws Exception {
        PreferenceFragmentCompat settings = syncSettingsOf(syncingAccount()
                .put("diskSpace", new JsonObject().put("value", 3000000000L).put("maxValue", 5368709120L)));
        String usage = settings.findPreference("displayUsageStatistics").getSummary().toString();
        // Worked figures, in units of 1 048 576 bytes: 3 000 000 000 gives 2861.02, shown as 2861,
        // and 5 368 709 120 gives 5120. The ratio 3 000 000 000 / 5 368 709 120 = 0.5588 is shown
        // as 55, so the percent is cut down, not rounded. 3 000 000 000 is above
        // Integer.MAX_VALUE, so these figures hold only if the value is not cut to an int.
        assertTrue(usage, usage.contains("2861 " + app.getString(R.string.megaoctet) + " / 5120 (55%)"));
    }
}
