/*
 * Clears the cached singletons, starts a local licence server that refuses every request, and only
 * then builds the splash activity. The lazily loaded application and its start-up licence check
 * therefore talk to that server. IO work runs on the trampoline scheduler, so requests end within
 * the calling thread. Tests count the server's recorded requests by path and compare licence state
 * before and after.
 */
package com.ixrovel.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.license.update.UpdateChecker;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import stub.license.RefusingLicenceServer;

/**
 * A licence server that refuses every request (the stand-in) changes nothing: the licence stays as
 * it was, the pending check ends, and no update is offered. The application is made after the
 * server starts, so that its start's licence check reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LicenceServerTest {
    private RefusingLicenceServer server;
    private BookariApplication app;
    private ActivityController<BookariSingleBookSplashScreen> splash;

    @Before
    public void startServerAndApp() throws Exception {
        // Trampoline runs IO work on the calling thread, so each request has ended before the
        // assertions. stop resets this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Clearing both singletons makes the new application build fresh ones instead of reusing
        // those left by an earlier test.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        server = RefusingLicenceServer.start();
        splash = Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The application is read only after the activity is built, because lazy loading creates
        // it then.
        app = (BookariApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void refreshesAtStartAndOnResumeADayLaterLeaveTheLicenceAsItWas() {
        LicenseManager manager = app.licenseManager;
        // The blocked state after the start-up check is the baseline for the end of the test.
        boolean blocked = manager.isBlocked();
        // Start-up made exactly one licence request.
        assertEquals(1, server.requests.stream().filter(uri -> uri.contains("/api/license")).count());

        // Setting lastCheckDate two days back makes the check due again, so the resume below sends
        // a second request.
        ReflectionHelpers.setField(manager, "lastCheckDate", new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, server.requests.stream().filter(uri -> uri.contains("/api/license")).count());
        // The pending check's listener is cleared even though the server refused the request.
        assertFalse(manager.strategy.isListenerSet());
        assertEquals(blocked, manager.isBlocked());
    }

    @Test
    public void refusedVersionCheckOffersNoUpdate() throws Exception {
        UpdateChecker checker = new UpdateChecker(app, null);
        // isNewVersionAvailable is private, so it is reached by reflection.
        Method check = UpdateChecker.class.getDeclaredMethod("isNewVersionAvailable");
        check.setAccessible(true);
        // A refused version request must report no new version.
        assertFalse((Boolean) check.invoke(checker));
        assertTrue(server.requests.stream().anyMatch(uri -> uri.contains("/api/latestVersion")));
    }
}
