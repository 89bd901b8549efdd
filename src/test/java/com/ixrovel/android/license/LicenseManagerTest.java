/*
 * Creates the application object by hand, attaches it to the test context by reflection, and
 * creates the key file before each test so managers can save and load the licence. Each test uses
 * a fresh LicenseManager. trialManager wraps the real strategy in a dynamic proxy that answers
 * isTrialMode with true and forwards every other call. Tests apply licence strings or expiry
 * dates, then check the blocked state, the licence text and the expiry.
 */
package com.ixrovel.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.ixrovel.android.library.BookariApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;

/**
 * The licence kept in the encrypted licence file, loaded again at start, and its expiry: a date in
 * the past blocks a trial licence; outside trial mode the app has no expiry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseManagerTest {
    /**
     * One day in milliseconds, used to place an expiry a day before or after now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private BookariApplication app;

    @Before
    public void setUp() throws Exception {
        // The config uses a plain Application, so this application object is made here.
        // attachBaseContext is protected, hence the reflection, and the call gives the object a
        // working base context.
        app = new BookariApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication());
        // The key file must exist before any manager saves or loads a licence.
        new LicenseManager(app).createKeyFile();
    }

    /** A manager whose strategy is in trial mode (this edition's strategy never is). */
    private LicenseManager trialManager() {
        LicenseManager manager = new LicenseManager(app);
        LicenseStrategy edition = manager.strategy;
        // The proxy answers isTrialMode with TRUE and forwards every other method, with the same
        // arguments, to the real strategy.
        LicenseStrategy trial = (LicenseStrategy) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{LicenseStrategy.class},
                (proxy, method, args) -> "isTrialMode".equals(method.getName()) ? Boolean.TRUE : method.invoke(edition, args));
        // The proxy replaces the manager's strategy field, so the manager's own checks now see
        // trial mode.
        ReflectionHelpers.setField(manager, "strategy", trial);
        return manager;
    }

    @Test
    public void savedLicenceIsLoadedAtTheNextStart() {
        // Applying the licence on the first manager also saves it to the licence file.
        new LicenseManager(app).applyLicense("BLOCKED::::::Licence revoked::false");

        LicenseManager next = new LicenseManager(app);
        // A new manager starts unblocked. Only applying the loaded string blocks it.
        assertFalse(next.isBlocked());
        next.applyLicense(next.loadLicense());
        assertTrue(next.isBlocked());
        // The text field of the saved string comes back as licenseData.
        assertEquals("Licence revoked", next.licenseData);
    }

    @Test
    public void pastExpiryBlocksATrialLicence() {
        LicenseManager manager = trialManager();
        // In trial mode, an expiry one day in the past blocks the licence even though the state
        // passed is VALID.
        manager.updateStateWithExpiry(LicenseState.VALID, "", new Date(System.currentTimeMillis() - DAY), true);
        assertTrue(manager.isBlocked());
    }

    @Test
    public void futureExpiryKeepsATrialLicenceValid() {
        LicenseManager manager = trialManager();
        manager.updateStateWithExpiry(LicenseState.VALID, "", new Date(System.currentTimeMillis() + DAY), true);
        assertFalse(manager.isBlocked());
        // A future expiry is kept, so hasExpiry reports true.
        assertTrue(manager.hasExpiry());
    }

    @Test
    public void savedExpiredTrialLicenceIsBlockedAtStart() {
        LicenseManager manager = trialManager();
        // In trial mode, a saved VALID licence whose expiry fields lie in the past is blocked as
        // soon as it is applied.
        manager.applyLicense("VALID::01/01/2020::01/02/2020::::true");
        assertTrue(manager.isBlocked());
    }

    @Test
    public void outsideTrialModeAnExpiryIsDropped() {
        LicenseManager manager = new LicenseManager(app);
        // Without trial mode the same past date does not block the licence.
        manager.updateStateWithExpiry(LicenseState.VALID, "", new Date(System.currentTimeMillis() - DAY), true);
        assertFalse(manager.isBlocked());
        // Outside trial mode the expiry is not kept, so expirationDate stays null.
        assertNull(manager.expirationDate);
    }
}
