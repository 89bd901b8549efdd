package com.ixrovel.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.license.LicenseState;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.utils.StorageUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the splash screen's licence agreement (EULA), the course book opened after it, and the
 * start-up licence gate, through the real application and its data loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class StartTest {

    @Before
    public void runBackgroundWorkInline() {
        // The trampoline runs each io task at once on the calling thread, so start-up loading is
        // done by the time the main looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app's singletons belong to the application of the previous test: made again.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
    }

    @After
    public void resetSchedulers() {
        // Resetting also drops the TestScheduler handler that one test installs midway.
        RxJavaPlugins.reset();
    }

    private static BookariSingleBookSplashScreen start() {
        BookariSingleBookSplashScreen splash = Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup().get();
        // Idling runs the main-thread work posted during start-up, such as showing the licence
        // agreement dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** The dialog in front: the last shown one still showing (the loading's progress dialog is gone). */
    private static AlertDialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the dialog's dismissal and any started activity take effect
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedEulaOpensTheCourseBookInTheReader() {
        BookariSingleBookSplashScreen splash = start();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getData().toString().startsWith("book://"));
        assertTrue(splash.isFinishing());
        // Acceptance is kept in the "eula" preferences under "eula.accepted", which the third test
        // sets by hand.
        assertTrue(splash.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
    }

    @Test
    public void rejectedEulaFinishesWithoutTheReader() {
        BookariSingleBookSplashScreen splash = start();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(splash.isFinishing());
        // Declining finishes the splash screen without starting any activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void secondStartWithEulaAcceptedSkipsIt() {
        // commit stores the flag before the splash screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", Context.MODE_PRIVATE)
                .edit().putBoolean("eula.accepted", true).commit();
        BookariSingleBookSplashScreen splash = start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog was shown at all, or the latest one is already dismissed.
        assertTrue(dialog == null || !dialog.isShowing());
        assertEquals(ReaderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relaunchesAfterAcceptWhileThePreferencesLoadSkipTheEula() {
        start();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After a first start that accepts with inline loading, io work is held in a
        // TestScheduler, so on each relaunch the loading only runs at triggerActions, after
        // onCreate has returned. Both relaunches must still skip the dialog and open the reader.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        for (int launch = 0; launch < 2; launch++) {
            BookariSingleBookSplashScreen splash = start();
            // io actions run first, then the idle delivers their results on the main thread.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();

            assertNull(latestDialog());
            assertEquals(ReaderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void blockedLicenceWithoutOemKeyShowsTheInvalidAppDialog() {
        BookariSingleBookSplashScreen splash = start();
        BookariApplication app = (BookariApplication) splash.getApplication();
        // The licence is put in the BLOCKED state after start-up, so the check below sees it
        // blocked.
        app.licenseManager.updateState(LicenseState.BLOCKED, "", false);

        // The check is run directly on the test thread instead of through the start-up sequence.
        new LicenceCheckTask(new PostInitTasksManager(app, splash)).run();

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so Back does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app.getString(R.string.invalid_preinstalled_application, "German"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void validLicencePassesTheGateWithoutDialog() {
        BookariSingleBookSplashScreen splash = start();
        AlertDialog eula = latestDialog();
        BookariApplication app = (BookariApplication) splash.getApplication();

        new LicenceCheckTask(new PostInitTasksManager(app, splash)).run();

        assertFalse(app.licenseManager.isBlocked());
        // The licence agreement dialog is still the frontmost one, so the check showed no dialog
        // of its own.
        assertSame(eula, latestDialog());
    }

    @Test
    public void databaseOfANewerAppShowsTheDatabaseError() {
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        // Where AppInitializer puts the library database: the app path, under the licence's file name.
        File appPath = StorageUtils.useExternalStorage(app)
                ? new File(StorageUtils.getStorageRoot(), "Assimil") : new File(app.getFilesDir(), "Assimil");
        appPath.mkdirs();
        // The database file is named after the licence file name.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(appPath, app.licenseManager.getLicenceFileName()), null);
        // Version 95 is stored, and the expected message carries "1" and "95".
        db.setVersion(95);
        db.close();

        // Start-up opens this database and reports the version mismatch in a dialog.
        start();

        assertEquals(app.getString(R.string.error_database, "1", "95", "German"),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
