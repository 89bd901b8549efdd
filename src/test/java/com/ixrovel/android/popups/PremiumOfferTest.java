/*
 * Checks the premium purchase path with a billing client that records the SKUs it is asked for.
 * The app is started through its splash screen, and a plain screen hosts the offer that
 * PopupController shows. Clicking the offer's positive button must ask for exactly the premium
 * SKU. Branding is then applied again, and the core features must not be the premium set, since
 * billing reported no payment.
 */
package com.ixrovel.android.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.billing.BillingClient;
import com.ixrovel.android.billing.BillingState;
import com.ixrovel.android.billing.premium.PremiumCoreFeatures;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.Book2;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Going premium: the premium offer shows, buying asks billing for the premium item, and billing
 * (the stand-in) answers unpaid, so the app keeps its standard features.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class PremiumOfferTest {

    /** A plain screen of the app. */
    public static final class Screen extends MnoActivity {
        @Override
        public String getPageName() {
            return "Screen";
        }
    }

    @Test
    public void unpaidPremiumKeepsTheStandardFeatures() {
        // Static instances kept from an earlier test are cleared so that the splash screen builds
        // them for this test's application.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        BillingClient billing = new BillingClient();

        // The offer is shown at once, so ShadowDialog's latest dialog is this one.
        new PopupController(app, screen).showPremiumOffer(new BillingState(screen, billing, "payload"), null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog posts the button's click

        // A single SKU in the list proves that one purchase request was made, and only for the
        // premium item.
        assertEquals(Collections.singletonList("com.ixrovel.reader.inapp.premium"), billing.requestedSkus);
        // applyBranding runs after the purchase attempt, so FeatureFlags.coreFeatures is read as
        // set from the state that billing left.
        app.getSettings().applyBranding();
        assertFalse(FeatureFlags.coreFeatures instanceof PremiumCoreFeatures);
    }
}
