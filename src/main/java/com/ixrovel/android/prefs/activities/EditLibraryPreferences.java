/*
 * Shows the library settings. The import-folder entry is wired to its picker only when import is
 * enabled, and is removed from its category otherwise. The cover-generation entry gets a click
 * handler. On resume the toolbar title changes from the default set by the base class to the
 * library title.
 */
package com.ixrovel.android.prefs.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.ixrovel.android.ReaderFeatures;
import com.ixrovel.assimil.de.en_uk.german.R;

public class EditLibraryPreferences extends AbsDefaultPreferenceActivity {

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences_library);
		
		final Preference importFolders = findPreference("selectImportFolders");

        if (ReaderFeatures.isImportEnabled()) {
            importFolders.setOnPreferenceClickListener(new SelectImportFoldersClickListener(this));
        } else {
            PreferenceGroup category = (PreferenceGroup) findPreference("preferencesLibrary");
            // Removal goes through the "preferencesLibrary" category because the entry is a child
            // of that group.
            removePreferenceFromGroup(category, importFolders);
        }

		final Preference generateCovers = findPreference("generateCovers");
		generateCovers.setOnPreferenceClickListener(new GenerateCoversClickListener(this));
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and replaces the title set once by the base class's setContentView.
        toolbar.setTitle(R.string.prefs_library);
    }

    @Override
    public final String getScreenName() {
        return "Library";
    }
}
