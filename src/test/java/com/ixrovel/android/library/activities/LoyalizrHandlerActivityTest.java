/*
 * Drives LoyalizrHandlerActivity under Robolectric with an incoming VIEW intent, then checks what
 * the screen leaves behind: the loading dialog, a log entry, its finishing state and the cloud
 * account. setUp sends the RxJava io, computation and main-thread schedulers to the trampoline, so
 * work the activity subscribes runs on the calling thread before the looper is idled. It also
 * clears the Book2 and LocalBookManager singletons so each test builds fresh ones, and tearDown
 * restores the default schedulers.
 */
package com.ixrovel.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A dynamic link the app is opened with (the dynamic links stand-in hands on the intent's link):
 * the loading dialog shows while it resolves; a link that is no invitation of the cloud is
 * reported and the screen closes; an invitation of the cloud, opened as a link, signs its account in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class LoyalizrHandlerActivityTest {

    /**
     * Gives each test its own cloud server, and the second test builds its invitation links from
     * serverRule.server.
     */
    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    @Before
    public void setUp() {
        // Trampoline runs each scheduled task at once on the subscribing thread, so its results
        // are in place when setup() or idle() returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Both singletons are static, so without this they would carry state from one test method
        // into the next in the same JVM.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Without the resets the trampoline handlers would stay installed for later test classes
        // run in the same process.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void linkThatIsNoInvitationIsReportedAndTheScreenCloses() {
        // The host is not the cloud server's, so the handler has to reject this link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/offer"));
        LoyalizrHandlerActivity activity = Robolectric.buildActivity(LoyalizrHandlerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog must have been shown at some point but must no longer be showing: it appeared
        // while the link resolved and was dismissed after.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof com.afollestad.materialdialogs.MaterialDialog && !dialog.isShowing()));
        assertTrue(activity.isFinishing());
        // The rejection is logged with an IllegalArgumentException whose message names the host of
        // the rejected link.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof IllegalArgumentException
                && log.throwable.getMessage().contains("elsewhere.example")));
    }

    @Test
    public void invitationLinkSignsItsAccountIn() {
        // Opening the splash screen first runs the app's start-up, so getCloudService returns a
        // service that can sign accounts up.
        Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CloudService cloud = BookariApplication.getInstance().getCloudService();
        for (String login : new String[] {"erin1", "finn2"}) {
            cloud.signup(login, login + "@example.com", "secret1");
            // The link as a browser or another app opens it: the system picks the app's screen.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverRule.server.invitationLink(login))).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving through the package manager checks the manifest's intent filter, so the
            // test fails if the link does not route to this activity or if the activity is not
            // exported.
            ActivityInfo target = BookariApplication.getInstance().getPackageManager().resolveActivity(intent, 0).activityInfo;
            assertEquals(LoyalizrHandlerActivity.class.getName(), target.name);
            assertTrue(target.exported);
            // setClassName makes the intent explicit with the resolved component, which is how the
            // system hands it over.
            LoyalizrHandlerActivity activity = Robolectric.buildActivity(LoyalizrHandlerActivity.class, intent.setClassName(target.packageName, target.name)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // Each pass must leave the cloud enabled with the account of that pass, so the second
            // link replaces the first account rather than being ignored.
            assertTrue(cloud.isEnabled());
            assertEquals(login + "@example.com", cloud.getSubscription().getUserEmail());
            assertTrue(activity.isFinishing());
        }
    }
}
