/*
 * Reads app_name through the generated R class on a plain Application, so the app's own
 * application class never runs; the test fails if that id no longer resolves to "German course".
 */
package com.ixrovel.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixrovel.assimil.de.en_uk.german.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's resources, as aapt packs them, are read through the generated R class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void readsAppStringThroughR() {
        assertEquals("German course", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
