package com.ixrovel.android.prefs.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.SupportFields;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.EulaHolder;
import com.ixrovel.widgets.ViewPreferenceScreen;

import java.util.Map;

/**
 * About screen.
 */
public class AboutPreferences extends AbsDefaultPreferenceActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The XML must be added before any findPreference call below, or every lookup returns
		// null.
		addPreferencesFromResource(R.xml.preferences_about);


		Preference aboutProduct = findPreference("about_product");
		if (null != aboutProduct) {
			BookariApplication.getInstance().getSettings();
			aboutProduct.setSummary("German");
		}

		StringBuilder versionBuilder = new StringBuilder();
		Book2.init();
		versionBuilder.append("1.15 - Build ");
		Book2.init();
		// The summary is built from two pieces, for example "1.15 - Build " plus 49 gives "1.15 -
		// Build 49".
		final String buildVersion = versionBuilder.append(49).toString();

		findPreference("about_version").setSummary(buildVersion);

		final PreferenceGroup aboutCategory = (PreferenceGroup) findPreference("about");
		PreferenceGroup partnerGroup = (PreferenceGroup) findPreference("about_infos");
		final Preference processor = findPreference("about_processor");
		final Preference architectures = findPreference("about_supported_architectures");

		ViewPreferenceScreen copyInfos = (ViewPreferenceScreen)findPreference("copy_about");
		copyInfos.setVisible(true);
		// The listener is bound to the view with id copy_settings inside this custom preference
		// screen, not to the preference row itself.
		copyInfos.setClickListener(R.id.copy_settings, new AboutPreferencesClickListener(AboutPreferences.this));

		// Remove the partner entry
		if (partnerGroup != null) {
			// removePreferenceFromGroup does nothing when either argument is null, so a missing
			// key is harmless here.
			removePreferenceFromGroup(partnerGroup, findPreference("about_partner_cnl"));
		}

		// Remove copyright entry
		Preference copyright = findPreference("about_copyright");
		if (copyright != null) {
			removePreferenceFromGroup(aboutCategory, copyright);
		}

		// remove rmsdk_version
		if (aboutCategory != null) {
			removePreferenceFromGroup(aboutCategory, findPreference("about_rmsdk_version"));
		}

		if (null != processor) {
			Book2.init();
			// Shows the JVM's "os.arch" system property, which reports the architecture the
			// process is running on.
			processor.setSummary(System.getProperty("os.arch"));
		}

		if (null != architectures) {
			Book2.init();
			architectures.setSummary(Book2.getArchitectures());
		}

		if (partnerGroup != null) {
			removePreferenceFromGroup(partnerGroup, findPreference("about_contains_adobe"));
		}

		if (partnerGroup != null && !EulaHolder.isEulaAccepted()) {
			// The readium entry stays visible only once the EULA has been accepted.
			removePreferenceFromGroup(partnerGroup, findPreference("about_contains_readium"));
		}


		final Preference publisher = findPreference("about_publisher");
		publisher.setSummary("Example Publisher");
		publisher.setOnPreferenceClickListener(new IxrovelWebsiteClickListener(AboutPreferences.this));

	}

	@Override
	public final String getScreenName() {
		return "About";
	}

	/**
	 * Builds one "key: value" line per support field, each ending in a newline, in the map's
	 * iteration order. The text goes on the clipboard as plain text with a null label.
	 */
	final void copyInfosToClipboard() {
		SupportFields systemInfo = new SupportFields(this, application.getCloudService());
		Map<String, String> infos = systemInfo.getValues();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
		}
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, sb.toString()));
	}

}
