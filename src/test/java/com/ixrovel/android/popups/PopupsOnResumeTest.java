/*
 * Drives the home screen through its resume popups under Robolectric, running the main looper's
 * posted work after each step so dialogs appear and close in order. A licence server is started
 * before each test and stopped after it, and it records the URIs it is asked for. The test marks
 * the application as just upgraded and checks the what's-new alert. It dismisses that alert,
 * checks that the tip alert follows the marketing request, then opens the home screen again to see
 * that no alert is showing.
 */
package com.ixrovel.android.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixrovel.android.InlineWorkRule;
import com.ixrovel.android.home.HomeActivity;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.license.RefusingLicenceServer;

/**
 * The popups a tab shows on resume, one after the other: what's new after an upgrade (its HTML
 * page laid out as text), then (the licence server offering no update and no campaign) a tip,
 * which is not shown again within 20 hours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class PopupsOnResumeTest {

    @Rule
    public final InlineWorkRule inlineWork = new InlineWorkRule();
    /**
     * Records the request URIs it receives; each test gets a new one, so requests from an earlier
     * test never count.
     */
    private RefusingLicenceServer server;

    @Before
    public void setUp() throws Exception {
        server = RefusingLicenceServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the last AlertDialog in the shown-dialogs list that is still showing, or null when
     * none is; the isShowing check skips dialogs that were listed but already dismissed.
     */
    private static AlertDialog shownAlert() {
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                alert = (AlertDialog) dialog;
            }
        }
        return alert;
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void whatsNewThenATipOncePerTwentyHours() {
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        // Setting the flag directly makes the app act as if just upgraded, and that is what brings
        // up the what's-new popup.
        ReflectionHelpers.setField(app, "versionUpgraded", true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog whatsNew = shownAlert();
        assertEquals(app.getString(R.string.whats_new), title(whatsNew));
        String page = ((TextView) whatsNew.findViewById(android.R.id.message)).getText().toString();
        assertTrue(page.startsWith("What's new") && page.contains("The German course book opens at start."));
        // With no '<' left, the HTML page was laid out as text rather than shown as markup.
        assertFalse(page.contains("<"));
        whatsNew.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The tip follows only the marketing request, which this server answers with no campaign.
        assertTrue(server.requests.stream().anyMatch(uri -> uri.contains("/api/marketing")));
        AlertDialog tip = shownAlert();
        assertEquals(app.getString(R.string.tips), title(tip));
        // A stored time above the default 0 shows that the tip's time was recorded, and that time
        // is what holds the tip back on the next resume.
        assertTrue(app.getAppPreferences().getLong("prefTipsLastTime", 0) > 0);
        tip.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // A second home screen built right away, well within 20 hours of that time, must show no
        // alert.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shownAlert() != null);
    }
}
