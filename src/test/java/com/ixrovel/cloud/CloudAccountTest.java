/*
 * Runs one account through CloudService against the server that CloudServerRule starts before each
 * test and stops after it. First a signup, then a second signup under the same login, which is
 * refused. Then a login with a wrong password, then the right login, which is stored. The server
 * then turns the sync plan on, and the client sees it only after refreshSubscription. Last, a
 * second CloudService built on the same preferences must read the stored subscription back after
 * initialize(), so every step depends on the ones before it.
 */
package com.ixrovel.cloud;

import android.app.Application;
import android.content.Context;

import com.ixrovel.android.library.services.LibraryPreferences;
import com.ixrovel.config.settings.Settings;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.sync.responses.CloudApiResponse;
import com.ixrovel.sync.responses.SubscriptionResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An account created, signed in and refused with a wrong password, against the cloud server's
 * stand-in reached through the app's own CLOUD address: the JVM maps the host with
 * stubs/cloud/hosts (-Djdk.net.hosts.file) and trusts the stand-in's certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store (Conscrypt ignores it)
public class CloudAccountTest {

    /**
     * JUnit applies the rule around the whole test, setUp included, so the server and the JVM's
     * TLS trust are ready before any CloudService is built.
     */
    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    private AppComponent app;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // The proxy answers every AppComponent call with null. A method returning a primitive
        // would make the proxy throw NullPointerException, so only paths that never use such
        // methods can run here.
        app = (AppComponent) Proxy.newProxyInstance(AppComponent.class.getClassLoader(), new Class<?>[]{AppComponent.class},
                (proxy, method, args) -> null);
        // The settings are backed by the "cloud" SharedPreferences file. The second service built
        // later reads this same file, which is the only link between the two instances.
        settings = new LibraryPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("cloud", Context.MODE_PRIVATE)).settings;
    }

    @Test
    public void accountCreatedSignedInAndWrongPasswordRefused() {
        CloudService cloud = new CloudService(app, settings);
        assertFalse(new CloudApiResponse(cloud.signup("alice1", "alice@example.com", "secret1"), null).hasErrors());
        // The same login with a different email and password is still refused, so the login alone
        // makes the account a duplicate.
        assertTrue(new CloudApiResponse(cloud.signup("alice1", "other@example.com", "secret2"), null).hasErrors());

        // Only login and password are given; the remaining seven arguments stay null.
        SubscriptionResponse wrong = cloud.login("alice1", "wrong-password", null, null, null, null, null, null, null);
        assertEquals(CloudAPIError.ERROR_INCORRECT_CREDENTIALS, wrong.getError());
        // A refused login still carries a subscription object, only one that is not valid, so
        // callers can read it without a null check.
        assertFalse(wrong.subscription.isValid());

        SubscriptionResponse signedIn = cloud.login("alice1", "secret1", null, null, null, null, null, null, null);
        assertTrue(signedIn.getError().isSuccess());
        // Nothing is kept until storeSubscription is called; isEnabled and getSubscription below
        // read what is stored here.
        cloud.storeSubscription(signedIn.subscription);
        assertTrue(cloud.isEnabled());
        assertEquals("alice@example.com", cloud.getSubscription().getUserEmail());
        // unpaid until the serverRule.server says otherwise
        assertFalse(cloud.isSyncEnabled());

        // This changes only the server's record; cloud.isSyncEnabled() stays false until the next
        // line asks the server again.
        serverRule.server.setSyncPlan("alice1", true);
        assertTrue(cloud.refreshSubscription().getError().isSuccess());
        assertTrue(cloud.isSyncEnabled());
        assertTrue(cloud.getAccount(cloud.getSubscription().getAccountUuid()).isValid());

        CloudService restarted = new CloudService(app, settings);
        // initialize() is what loads the stored subscription into the new instance; without it
        // getSubscription would not reflect the earlier login.
        restarted.initialize();
        assertTrue(restarted.getSubscription().isValid());
        assertEquals("alice1", restarted.getSubscription().getAccountName());
    }
}
