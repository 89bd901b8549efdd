/*
 * Preference screen for one reader theme, built in code: two color rows, a font row and a remove
 * row. Every key is "css_", the theme name, "_" and the property, so each theme keeps its own
 * values. The font row lists .ttf and .otf files from the custom fonts folder and from the
 * files/fonts folder. Removal runs RemoveCssThemeRunnable only after the user confirms.
 */
package com.ixrovel.android.library.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.prefs.activities.AbsDefaultPreferenceActivity;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.widgets.ColorPreference;
import com.ixrovel.widgets.FontListPreference;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a reader theme (the "cssName" extra): its text and background colors and its font, kept in
 * the app preferences under "css_&lt;theme&gt;_&lt;property&gt;". The theme can be removed.
 */
public class EditCssActivity extends AbsDefaultPreferenceActivity {
    public CssPreferenceManager cssPreferenceManager;
    private String themeName;
    private FontListPreference fontPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cssPreferenceManager = CssPreferenceManager.getInstance();
        // Without the extra, the name is null and string concatenation turns the keys into
        // "css_null_textColor" and so on.
        themeName = getIntent().getStringExtra("cssName");
        setTitle(themeName);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        screen.addPreference(createColorPreference("textColor", R.string.css_text_color));
        screen.addPreference(createColorPreference("backgroundColor", R.string.css_background_color));
        fontPreference = new FontListPreference(this, null);
        fontPreference.setKey(key("fontFamily"));
        fontPreference.setTitle(R.string.css_font_family);
        // The font row gets this screen and the font pack folder; loadFontList reads that folder
        // back through fontPackDir.
        fontPreference.cssActivity = this;
        fontPreference.fontPackDir = new File(getFilesDir(), "fonts").getPath();
        screen.addPreference(fontPreference);
        Preference remove = new Preference(this);
        remove.setTitle(R.string.delete_label);
        remove.setOnPreferenceClickListener(preference -> {
            // The theme is removed only if the confirmation is accepted.
            DialogBuilder.showConfirmation(this, getString(R.string.theme_edit), getString(R.string.delete_label), new RemoveCssThemeRunnable(this));
            // Returning true marks the click as handled.
            return true;
        });
        screen.addPreference(remove);
        setPreferenceScreen(screen);
    }

    @Override
    protected final String getScreenName() {
        return "EditCss";
    }

    private ColorPreference createColorPreference(String property, int titleId) {
        ColorPreference preference = new ColorPreference(this);
        String key = key(property);
        preference.setKey(key);
        preference.setTitle(titleId);
        // A click goes to ColorPreferenceClickListener, which gets the preference and the key it
        // is stored under.
        preference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this, preference, key));
        return preference;
    }

    private String key(String property) {
        // For theme "Night", key("textColor") gives "css_Night_textColor".
        return "css_" + themeName + "_" + property;
    }

    /** @return the name of the theme edited */
    public final String getThemeName() {
        return themeName;
    }

    /** Offers the fonts of the user's fonts folder and of the downloaded font pack. */
    public final void loadFontList() {
        List<CharSequence> names = new ArrayList<>();
        List<CharSequence> paths = new ArrayList<>();
        // The custom folder is read first, so its fonts come before the pack's in the list.
        for (String folder : new String[] {CssPreferenceManager.getCustomFontsFolder(), fontPreference.fontPackDir}) {
            File[] files = new File(folder).listFiles();
            // listFiles gives null for a missing or unreadable folder, which is skipped instead of
            // failing.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String extension = FilenameUtils.getExtension(file.getName());
                // The extension test ignores case: "Serif.TTF" is listed as "Serif", with its full
                // path as the value.
                if ("ttf".equalsIgnoreCase(extension) || "otf".equalsIgnoreCase(extension)) {
                    names.add(FilenameUtils.getBaseName(file.getName()));
                    paths.add(file.getPath());
                }
            }
        }
        // Names and paths are filled in step, so each entry's index matches the index of its
        // value.
        fontPreference.setEntries(names.toArray(new CharSequence[0]));
        fontPreference.setEntryValues(paths.toArray(new CharSequence[0]));
    }
}
