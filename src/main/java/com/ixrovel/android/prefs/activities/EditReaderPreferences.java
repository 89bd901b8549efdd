/*
 * Builds the reader settings screen, removing entries excluded by an intent extra, epaper mode,
 * device size or reader configuration, and links the gesture and key entries to their own screens.
 * Two shown flags record whether those entries are on the root screen; updateGestureKeyVisibility
 * compares them with the feature flags in onCreate and on every onResume, and adds or removes an
 * entry only when its state changed. The default-SDK checkbox maps checked to READIUM and
 * unchecked to RMSDK.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.jenzz.materialpreference.CheckBoxPreference;
import com.ixrovel.ReaderConfig;
import com.ixrovel.EulaHolder;
import com.ixrovel.android.EmptyMarker;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.widgets.ViewPreferenceScreen;

public class EditReaderPreferences extends AbsDefaultPreferenceActivity {

    /**
     * Both start true because the XML includes both entries, so the first update only removes what
     * the flags disable.
     */
    private boolean gesturesShown = true;
    private boolean keysShown = true;
    private Preference readerGesturesPreference;
    private Preference readerKeysPreference;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_reader);

        final Intent intent = getIntent();
        // The global settings entry is removed unless the caller passes the extra as true, and it
        // defaults to false.
        final boolean showGlobalSettings = intent.getBooleanExtra("SHOW_GLOBAL_SETTINGS", false);
        final ViewPreferenceScreen preferenceScreen = (ViewPreferenceScreen) findPreference("preferencesGlobalSettings");
        preferenceScreen.setClickListener(R.id.more_settings, new OpenEditPreferencesClickListener(this));
        preferenceScreen.setVisible(true);
        if (!showGlobalSettings) {removePreference(preferenceScreen);}

        bindPreferenceToActivity("readerGestures", EditReaderGesturePreferences.class);
        bindPreferenceToActivity("readerKeys", EditReaderKeyPreferences.class);

        EmptyMarker storeFeatures = FeatureFlags.storeFeatures;
        // Page animations are removed while epaper mode is on.
        if (DateFormatUtils.isEpaperMode()) {
            removePreference(findPreference("readerAnimations"));
        }

        // Kept in fields so that an entry removed now can be added back on a later resume when its
        // flag turns on.
        readerGesturesPreference = findPreference("readerGestures");
        readerKeysPreference = findPreference("readerKeys");

        updateGestureKeyVisibility();

        ReaderConfig readerConfig = EulaHolder.eulaPresenter;

        // Double-page EPUB layout is offered only on tablets.
        if (!DisplayUtils.isTablet()) {
            PreferenceCategory category = (PreferenceCategory) findPreference("preferencesReaderEpub2");
            removePreferenceFromGroup(category, findPreference("readerEpubDoublePage"));
        }

        // Remove the page borders preference from the EPUB2 category
        setupEpub2PageBorders();
        setupEpub2PageBorders();

        removePreference(findPreference("readerTOCHidePageNumber"));

        PreferenceCategory epub2Category = (PreferenceCategory) findPreference("preferencesReaderEpub2");
        epub2Category.getPreferenceCount();
        removePreferenceByKey("preferencesReaderEpub2");

        // The EPUB3 category stays only when Readium is enabled; its checkbox is checked whenever
        // the current EPUB engine is not RMSDK.
        if (!readerConfig.isReadiumEnabled()) {
            removePreferenceByKey("preferencesReaderEpub3");
        } else {
            final CheckBoxPreference setDefaultSdk = (CheckBoxPreference) findPreference("readerEpubDefaultSdk");
            setDefaultSdk.setChecked(BookariApplication.getInstance().getEpubReaderSdk() != ReaderSDK.RMSDK);
            setDefaultSdk.setOnPreferenceChangeListener(ReaderPreferencesChangeListener.INSTANCE);
        }
    }

    /**
     * Requires a Boolean: true selects READIUM and false selects RMSDK. Returning true accepts the
     * change.
     */
    static final boolean onDefaultSdkChanged(final Object newValue) {
        final boolean defaultSdk = (Boolean) newValue;

        BookariApplication.getInstance().setEpubReaderSdk(defaultSdk ? ReaderSDK.READIUM : ReaderSDK.RMSDK);

        return true;
    }

    private void setupEpub2PageBorders() {
        PreferenceCategory category = (PreferenceCategory) findPreference("preferencesReaderEpub2");
        removePreferenceFromGroup(category, findPreference("readerEpubPageBorders"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateGestureKeyVisibility();

        toolbar.setTitle(R.string.prefs_reader);
    }

    private void updateGestureKeyVisibility() {
        gesturesShown = updatePreferenceVisibility(readerGesturesPreference, gesturesShown, FeatureFlags.libraryFeatures.isGesturesEnabled());
        keysShown = updatePreferenceVisibility(readerKeysPreference, keysShown, FeatureFlags.libraryFeatures.isKeysEnabled());
    }

    /**
     * Returns the new shown state. For example, shown true with the flag false removes the entry
     * and returns false; a later call with the flag true adds it back to the root screen and
     * returns true.
     */
    private boolean updatePreferenceVisibility(Preference pref, boolean shown, boolean booleanValue) {
        if (shown != booleanValue) {
            if (booleanValue) {
                getPreferenceScreen().addPreference(pref);
            } else {
                removePreference(pref);
            }
            shown = booleanValue;
        }
        return shown;
    }

    @Override protected final String getScreenName() {
        return "Reader";
    }
}
