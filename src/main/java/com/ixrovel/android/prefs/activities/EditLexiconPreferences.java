/*
 * Shows the dictionary settings and opens the embedded dictionaries screen on click. It also loads
 * library services, then copies each dictionary's label into an array in model order.
 */
package com.ixrovel.android.prefs.activities;

import android.os.Bundle;
import android.preference.Preference;

import com.hw.cookie.dictionary.model.Dictionary;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.List;

public class EditLexiconPreferences extends AbsDefaultPreferenceActivity {

	public static String DEFAULT_DICTIONARY_PREF = "prefDefaultDictionary";

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_lexicon);
		
		final Preference embeded = findPreference("prefEmbeddedDictionaries");
		embeded.setOnPreferenceClickListener(new EmbeddedDictionariesClickListener(this));

		// Services are loaded before the dictionary model is read.
		application.libraryServices.load();
		List<Dictionary> datas = application.getDictionaryModel().getAll();
		// The array is sized to the list, so an empty model gives a zero-length array.
		final String[] keys = new String[datas.size()];
		int i = 0;
		for (Dictionary data : datas) {
			keys[i] = data.getLabel();
			i++;
		}
	}

    @Override
    public final String getScreenName() {
        return "Lexicon";
    }
}
