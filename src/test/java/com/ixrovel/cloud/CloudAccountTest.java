package com.ixrovel.cloud;

import android.app.Application;
import android.content.Context;

import com.ixrovel.android.library.services.LibraryPreferences;
import com.ixrovel.config.settings.Settings;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.sync.responses.CloudApiResponse;
import com.ixrovel.sync.responses.SubscriptionResponse;
import com.ixrovel.util.network.ClientDefaults;
import com.ixrovel.util.network.HeaderProvider;

import org.apache.http.client.methods.HttpRequestBase;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import stub.cloud.CloudServer;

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
    private static final String HOST = "svc5.readerhub.example";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudServer server;
    private AppComponent app;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        InetAddress address;
        try {
            address = InetAddress.getByName(HOST);
        } catch (UnknownHostException e) {
            address = null;
        }
        Assume.assumeTrue("the JVM maps the cloud host (-Djdk.net.hosts.file=stubs/cloud/hosts)",
                address != null && address.isLoopbackAddress());
        File trustStore = folder.newFile("cloud-trust.p12");
        server = new CloudServer();
        server.startHttps(new InetSocketAddress(address, 443), HOST, trustStore);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        ClientDefaults.instance = new ClientDefaults("test-agent", new HeaderProvider() {
            @Override
            public void addHeaders(String url, HttpRequestBase request) {
            }

            @Override
            public String getCookie(String url) {
                return null;
            }
        });
        app = (AppComponent) Proxy.newProxyInstance(AppComponent.class.getClassLoader(), new Class<?>[]{AppComponent.class},
                (proxy, method, args) -> null);
        settings = new LibraryPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("cloud", Context.MODE_PRIVATE)).settings;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void accountCreatedSignedInAndWrongPasswordRefused() {
        CloudService cloud = new CloudService(app, settings);
        assertFalse(new CloudApiResponse(cloud.signup("alice1", "alice@example.com", "secret1"), null).hasErrors());
        assertTrue(new CloudApiResponse(cloud.signup("alice1", "other@example.com", "secret2"), null).hasErrors());

        SubscriptionResponse wrong = cloud.login("alice1", "wrong-password", null, null, null, null, null, null, null);
        assertEquals(CloudAPIError.ERROR_INCORRECT_CREDENTIALS, wrong.getError());
        assertFalse(wrong.subscription.isValid());

        SubscriptionResponse signedIn = cloud.login("alice1", "secret1", null, null, null, null, null, null, null);
        assertTrue(signedIn.getError().isSuccess());
        cloud.storeSubscription(signedIn.subscription);
        assertTrue(cloud.isEnabled());
        assertEquals("alice@example.com", cloud.getSubscription().getUserEmail());
        // unpaid until the server says otherwise
        assertFalse(cloud.isSyncEnabled());

        server.setSyncPlan("alice1", true);
        assertTrue(cloud.refreshSubscription().getError().isSuccess());
        assertTrue(cloud.isSyncEnabled());
        assertTrue(cloud.getAccount(cloud.getSubscription().getAccountUuid()).isValid());

        CloudService restarted = new CloudService(app, settings);
        restarted.initialize();
        assertTrue(restarted.getSubscription().isValid());
        assertEquals("alice1", restarted.getSubscription().getAccountName());
    }
}
