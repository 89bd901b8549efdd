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

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.EndUserSubscription;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/**
 * A tag read by NFC (an NDEF intent) carrying uuid=, id= and pwd= text records signs the user in to
 * the cloud account; a tag without them signs in nobody.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class NFCReaderActivityTest {

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static NFCReaderActivity readTag(String... texts) {
        NdefRecord[] records = new NdefRecord[texts.length];
        for (int i = 0; i < texts.length; i++) {
            records[i] = NdefRecord.createTextRecord("en", texts[i]);
        }
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(records)});
        NFCReaderActivity activity = Robolectric.buildActivity(NFCReaderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tagWithAccountSignsInToTheCloud() {
        NFCReaderActivity activity = readTag("uuid=42", "id=reader@mail.example", "pwd=secret");

        CloudService cloud = ((BookariApplication) activity.getApplication()).getCloudService();
        EndUserSubscription subscription = cloud.getSubscription();
        assertEquals(42, subscription.getAccountUuid());
        assertEquals("reader@mail.example", subscription.getAccountName());
        assertEquals(CloudService.accountKey("reader@mail.example", "secret"), subscription.getKey());
    }

    @Test
    public void tagWithoutAllKeysSignsInNobody() {
        NFCReaderActivity activity = readTag("uuid=x42", "id=reader@mail.example", "pwd=secret");
        CloudService cloud = ((BookariApplication) activity.getApplication()).getCloudService();
        assertFalse("reader@mail.example".equals(cloud.getSubscription().getAccountName()));
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase(Locale.ROOT).contains("cle=valeur"));

        readTag("just text", "id=reader@mail.example", "pwd=secret");
        assertFalse("reader@mail.example".equals(cloud.getSubscription().getAccountName()));
    }
}
