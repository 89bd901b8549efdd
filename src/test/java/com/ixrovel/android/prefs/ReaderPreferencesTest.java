/*
 * Starts the app through its splash screen and checks that reader animations are on by default. It
 * then turns them off on the reader settings screen and reads the setting back through
 * ReaderPreferenceManager.
 */
package com.ixrovel.android.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.TwoStatePreference;

import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.prefs.activities.EditReaderPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A reader setting changed on the reader settings screen is what the reader then reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderPreferencesTest {

    @Test
    public void settingSavedOnTheScreenIsReadByTheReader() {
        // Static instances kept from an earlier test are cleared so that the splash screen builds
        // them for this test's application.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The default must be on; otherwise the later false would prove nothing.
        assertTrue(ReaderPreferenceManager.getInstance().isAnimationEnabled());

        EditReaderPreferences screen = Robolectric.buildActivity(EditReaderPreferences.class).setup().get();
        ((TwoStatePreference) screen.findPreference("readerAnimations")).setChecked(false);

        // The manager's singleton must read the newly stored value, not one held from before the
        // change.
        assertFalse(ReaderPreferenceManager.getInstance().isAnimationEnabled());
    }
}
