/*
 * Checks that the latest-version check is made at most once for a day, however many screens open.
 * The test clears the static time of the last check, then starts a licence server that refuses
 * requests and records their URIs. It opens the home screen and pauses and resumes it, then opens
 * the library, which gives three chances to check. It then counts the latestVersion requests,
 * which must be exactly one. The server is stopped in finally, so a failed assertion doesn't leave
 * it running.
 */
package com.ixrovel.android.license.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stub.license.RefusingLicenceServer;

/**
 * The update prompt is asked for at most once a day, whichever screens are opened and resumed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class UpdateCheckerTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();

    @Test
    public void screensOpenedTheSameDayAskForTheLatestVersionOnce() throws Exception {
        // The day's check of a previous test's app in this class loader is forgotten.
        ReflectionHelpers.setStaticField(UpdateChecker.class, "lastCheckTime", 0L);
        RefusingLicenceServer server = RefusingLicenceServer.start();
        try {
            // pause().resume() gives the home screen a second onResume, on top of the one from
            // setup.
            Robolectric.buildActivity(HomeActivity.class).setup().pause().resume();
            Robolectric.buildActivity(LibraryActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();

            // The server records every call, so only URIs containing the latestVersion path are
            // counted.
            assertEquals(1, server.requests.stream().filter(uri -> uri.contains("/api/latestVersion")).count());
        } finally {
            server.stop();
        }
    }
}
