/*
 * Opens NFCReaderActivity from an NDEF_DISCOVERED intent whose message holds one text record per
 * string, against the server that CloudServerRule runs. The first test starts the full application
 * through the splash screen, signs an account up, then reads tags with the right and then a wrong
 * password. It checks the stored subscription and the latest dialog text. The second test uses
 * malformed tags and checks that nobody is signed in and that a toast names the expected record
 * form. Static singletons and Rx scheduling are reset around every test so no state carries over.
 */
package com.ixrovel.nfcreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.cloud.CloudServerRule;
import com.ixrovel.cloud.CloudService;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * A tag read by NFC (an NDEF intent) carrying uuid=, id= and pwd= text records signs the user in to
 * the cloud account when the cloud stand-in takes its password; a tag without them signs in nobody.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes the test's trust store
public class NFCReaderActivityTest {

    @Rule
    public final CloudServerRule serverRule = new CloudServerRule();

    @Before
    public void setUp() {
        // A trampoline runs IO work on the calling thread, so sign-in finishes before readTag
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Book2.instance = null;
        // Clearing these statics makes the application built for this test create its own
        // instances instead of reusing an earlier test's.
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        // Declares NFC present in the package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void tearDown() {
        // Restores the default Rx scheduler handlers so later tests run with real background
        // threads.
        RxJavaPlugins.reset();
    }

    private static NFCReaderActivity readTag(String... texts) {
        NdefRecord[] records = new NdefRecord[texts.length];
        for (int i = 0; i < texts.length; i++) {
            records[i] = NdefRecord.createTextRecord("en", texts[i]);
        }
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(records)});
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs any tasks those steps posted.
        NFCReaderActivity activity = Robolectric.buildActivity(NFCReaderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tagSignsInToTheCloudOnlyWithTheAccountsPassword() {
        // The splash screen is started and its posted tasks run before the cloud service is taken
        // from the application.
        Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CloudService cloud = BookariApplication.getInstance().getCloudService();
        // The account is created only on the server; the tag read next is what signs this client
        // in.
        cloud.signup("reader", "reader@mail.example", "secret");

        readTag("uuid=1", "id=reader", "pwd=secret");
        assertEquals("reader", cloud.getSubscription().getAccountName());
        // The stored key must equal accountKey computed from the tag's login and password.
        assertEquals(CloudService.accountKey("reader", "secret"), cloud.getSubscription().getKey());
        assertTrue(shownMessage().contains("connecté au compte de reader"));

        // The same account's tag with another password, while signed in: refused, the key kept.
        readTag("uuid=1", "id=reader", "pwd=wrong");
        // A wrong password leaves the earlier key in place rather than clearing the subscription.
        assertEquals(CloudService.accountKey("reader", "secret"), cloud.getSubscription().getKey());
        assertTrue(shownMessage().contains("a échoué"));
    }

    private static String shownMessage() {
        // Throws NullPointerException if no dialog has been shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tagWithoutAllKeysSignsInNobody() {
        // A uuid value that is not a number makes the tag rejected. Lowercasing with Locale.ROOT
        // keeps the check independent of the default locale.
        NFCReaderActivity activity = readTag("uuid=x42", "id=reader@mail.example", "pwd=secret");
        CloudService cloud = ((BookariApplication) activity.getApplication()).getCloudService();
        // equals is called on the literal, so a subscription with no account name gives false
        // instead of throwing.
        assertFalse("reader@mail.example".equals(cloud.getSubscription().getAccountName()));
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase(Locale.ROOT).contains("cle=valeur"));

        // The first record has no '=' at all, and this tag must not sign anyone in either.
        readTag("just text", "id=reader@mail.example", "pwd=secret");
        assertFalse("reader@mail.example".equals(cloud.getSubscription().getAccountName()));
    }
}
