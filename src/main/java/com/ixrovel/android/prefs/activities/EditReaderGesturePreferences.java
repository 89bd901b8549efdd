/*
 * Shows the reader gesture settings from their XML, sets the gestures title on the toolbar on each
 * resume, and reports Reader/Gestures as its screen name.
 */
package com.ixrovel.android.prefs.activities;

import android.os.Bundle;

import com.ixrovel.assimil.de.en_uk.german.R;

public class EditReaderGesturePreferences extends AbsDefaultPreferenceActivity {
        @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_reader_gestures);
    }

        @Override
        protected void onResume() {
            super.onResume();
            toolbar.setTitle(R.string.prefs_reader_gestures);
        }

    @Override protected final String getScreenName() {
        return "Reader/Gestures";
    }
}
