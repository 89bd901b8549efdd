/*
 * Checks that the help desk's contact form is launched as a SENDTO mail intent whose recipient,
 * subject and body lines come from the app and from a rating stored in its preferences. The splash
 * screen is run first so that the application's services exist before its cloud service is handed
 * to DeskUtils.
 */
package com.ixrovel.android.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Contact support: the help desk's contact form (a mail, with the help desk stand-in) goes to the
 * support address with the app's subject, the topic and the stored rating among its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ContactUsTest {

    @Test
    public void contactFormIsAMailToSupportWithTheTopic() {
        // The app as its first screen leaves it (the cloud account is read for the form).
        Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        // Idling lets the splash screen's posted start-up work finish before the form is opened.
        shadowOf(Looper.getMainLooper()).idle();
        // A bare Activity serves as the launching context; its shadow records the intent that
        // startContactUs fires.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookariApplication app = (BookariApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the rating 4 is stored before the form reads it.
        app.getAppPreferences().edit().putInt("rating", 4).commit();

        DeskUtils.startContactUs(activity, app.getCloudService(), "Help from App");

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@contact.example", mail.getDataString());
        assertEquals("Feedback via German", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each line is matched together with its trailing newline, so a body holding "rating: 40"
        // would not pass for "rating: 4\n".
        assertTrue(text, text.contains("topic: Help from App\n"));
        assertTrue(text, text.contains("rating: 4\n"));
    }
}
