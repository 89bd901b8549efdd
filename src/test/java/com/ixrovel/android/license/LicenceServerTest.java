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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stub.license.RefusingLicenceServer;

/**
 * A licence server that refuses every request (the stand-in) changes nothing: the licence stays as
 * it was, the pending check ends, and no update is offered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class LicenceServerTest {
    private RefusingLicenceServer server;
    private BookariApplication app;

    @Before
    public void startAppAndServer() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        app = (BookariApplication) RuntimeEnvironment.getApplication();
        server = RefusingLicenceServer.start();
    }

    @After
    public void stop() {
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void refusedLicenceCheckLeavesTheLicenceAsItWas() {
        LicenseManager manager = app.licenseManager;
        boolean blocked = manager.isBlocked();
        manager.refreshLicense();
        assertTrue(manager.strategy.isListenerSet());

        new IxrovelService(app).checkLicense(0L);

        assertTrue(server.requests.stream().anyMatch(uri -> uri.contains("/api/license")));
        assertFalse(manager.strategy.isListenerSet());
        assertEquals(blocked, manager.isBlocked());
    }

    @Test
    public void refusedVersionCheckOffersNoUpdate() throws Exception {
        UpdateChecker checker = new UpdateChecker(app, null);
        Method check = UpdateChecker.class.getDeclaredMethod("isNewVersionAvailable");
        check.setAccessible(true);
        assertFalse((Boolean) check.invoke(checker));
        assertTrue(server.requests.stream().anyMatch(uri -> uri.contains("/api/latestVersion")));
    }
}
