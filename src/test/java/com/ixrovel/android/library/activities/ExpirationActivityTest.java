/*
 * Robolectric test of the trial-expired screen, whose dialog buttons are pressed in turn:
 * positive, neutral, then negative on a second screen. setUp makes RxJava's io scheduler run work
 * on the calling thread and clears two static instances; tearDown resets RxJava so later tests get
 * the real schedulers. press finds the alert dialog shown last, checks it can't be cancelled,
 * clicks one button and runs the main looper.
 */
package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;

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

import stub.license.RefusingLicenceServer;

/**
 * The trial-expired screen: its dialog can't be dismissed; buy opens the store page of the full
 * version, refresh asks the licence server again and leaves, quit leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ExpirationActivityTest {

    @Before
    public void setUp() {
        // Work scheduled on io() runs at once on the caller, so the licence request completes
        // within the button press.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Clears static instances that would otherwise carry state over from an earlier test in
        // the same process.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static ExpirationActivity open() {
        ExpirationActivity activity = Robolectric.buildActivity(ExpirationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void press(int button) {
        AlertDialog dialog = null;
        // The loop keeps the last AlertDialog among those shown, the one the newest screen put up.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                dialog = (AlertDialog) shown;
            }
        }
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyRefreshAndQuit() throws Exception {
        ExpirationActivity activity = open();
        BookariApplication app = (BookariApplication) activity.getApplication();
        // A store app is registered for this market intent so the intent the buy button sends can
        // be resolved.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixrovel.reader.android"));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store.example";
        market.activityInfo.name = "store.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, market);

        press(DialogInterface.BUTTON_POSITIVE);
        // Buy starts the store page and leaves the screen open.
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(activity.isFinishing());

        // A local stub that records the requests it gets; stopped in finally so it doesn't outlive
        // a failed assertion.
        RefusingLicenceServer server = RefusingLicenceServer.start();
        try {
            press(DialogInterface.BUTTON_NEUTRAL);
            assertTrue(server.requests.stream().anyMatch(uri -> uri.contains("/api/license")));
        } finally {
            server.stop();
        }
        // After the refresh no licence listener is left set, and the screen finishes.
        assertFalse(app.licenseManager.strategy.isListenerSet());
        assertTrue(activity.isFinishing());

        ExpirationActivity again = open();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
        // The store intent was already taken above, so null shows quit started no other screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
