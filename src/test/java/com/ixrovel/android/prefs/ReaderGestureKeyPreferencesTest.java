/*
 * Checks that choices saved on the gesture and key settings screens are what
 * ReaderPreferenceManager then reports. The app is started through its splash screen so that the
 * manager's singleton exists. Each screen's ListPreference is set to a ReaderAction's enum name,
 * and the manager is asked for that gesture or key. A second gesture and a second key, left unset,
 * must come back with their default actions.
 */
package com.ixrovel.android.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.view.KeyEvent;

import com.ixrovel.android.GestureDirection;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.BookariSingleBookSplashScreen;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.prefs.activities.EditReaderGesturePreferences;
import com.ixrovel.android.prefs.activities.EditReaderKeyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The action chosen for a swipe on the gesture screen, and for a volume key on the key screen, is
 * the one the reader then takes; unchosen ones keep the reader's defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class ReaderGestureKeyPreferencesTest {

    @Test
    public void actionsChosenForSwipesAndKeysAreTheReaders() {
        // Static instances kept from an earlier test are cleared so that the splash screen builds
        // them for this test's application.
        Book2.instance = null;
        ReflectionHelpers.setStaticField(LocalBookManager.class, "instance", null);
        Robolectric.buildActivity(BookariSingleBookSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ReaderPreferenceManager reader = ReaderPreferenceManager.getInstance();

        // The stored value is the ReaderAction's name, the form the manager reads back.
        EditReaderGesturePreferences gestures = Robolectric.buildActivity(EditReaderGesturePreferences.class).setup().get();
        ((ListPreference) gestures.findPreference("readerGesture.UP")).setValue(ReaderAction.SHOW_TOC.name());
        assertEquals(ReaderAction.SHOW_TOC, reader.getActionForGesture(GestureDirection.UP));
        // LEFT was not set, so it keeps its default, NEXT_PAGE.
        assertEquals(ReaderAction.NEXT_PAGE, reader.getActionForGesture(GestureDirection.LEFT));

        // Key entries are keyed by "readerKey." followed by the int key code.
        EditReaderKeyPreferences keys = Robolectric.buildActivity(EditReaderKeyPreferences.class).setup().get();
        ((ListPreference) keys.findPreference("readerKey." + KeyEvent.KEYCODE_VOLUME_DOWN)).setValue(ReaderAction.PREVIOUS_PAGE.name());
        assertEquals(ReaderAction.PREVIOUS_PAGE, reader.getActionForKey(KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume up was not set here, so PREVIOUS_PAGE is its default action.
        assertEquals(ReaderAction.PREVIOUS_PAGE, reader.getActionForKey(KeyEvent.KEYCODE_VOLUME_UP));
    }
}
