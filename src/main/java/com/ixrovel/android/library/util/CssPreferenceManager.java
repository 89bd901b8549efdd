/*
 * Holds the reader's CSS theme state in one lazily made instance. load copies the theme name and
 * the on/off flag from the app preferences into that instance, and the static queries read them
 * back through getInstance. Night display is decided in two steps: isNightMode ORs the app's night
 * mode with a night theme, and isNightModeEnabled also needs themes to be on. A theme's look is
 * rebuilt from its own preference keys on every buildTheme or getThemeBuilder call, so colors and
 * fonts stored elsewhere show on the next call.
 */
package com.ixrovel.android.library.util;

import android.content.SharedPreferences;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.StorageUtils;

import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.utils.ThemeBuilder;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The reader's CSS themes: which one is current (kept in the app preferences), whether themes are
 * on, and whether the page is shown at night (the app's night mode or the forced night theme).
 */
public final class CssPreferenceManager {

    /** The themes every reader has. */
    public enum THEME {
        DEFAULT("default"),
        NIGHT("night"),
        FORCED_NIGHT("forced_night");

        /**
         * The name stored under "cssTheme" and used inside the "css_<name>_" preference keys;
         * isNightTheme and buildTheme compare theme names against it.
         */
        public final String value;

        THEME(String value) {
            this.value = value;
        }

        public static boolean isForcedNight(String themeName) {
            return FORCED_NIGHT.value.equals(themeName);
        }
    }

    /**
     * Set only by initialize, which getInstance calls on first use; load writes into this field,
     * so it needs the instance to exist first.
     */
    private static CssPreferenceManager instance;

    private String currentTheme = THEME.DEFAULT.value;
    private boolean enabled;

    private CssPreferenceManager() {
    }

    /** Makes the manager and reads the current theme from the preferences (app start). */
    public static synchronized void initialize() {
        instance = new CssPreferenceManager();
        // Must come after the assignment above, because load fills the fields of the instance
        // already stored in the static field.
        load();
    }

    public static synchronized CssPreferenceManager getInstance() {
        if (instance == null) {
            initialize();
        }
        return instance;
    }

    /** Reads the current theme and whether themes are on again from the preferences. */
    public static void load() {
        SharedPreferences preferences = BookariApplication.getInstance().getAppPreferences();
        CssPreferenceManager manager = instance;
        // A missing key gives the "default" theme and themes turned on; setCurrentTheme writes the
        // key later.
        manager.currentTheme = preferences.getString("cssTheme", THEME.DEFAULT.value);
        manager.enabled = preferences.getBoolean("cssEnabled", true);
    }

    /** @return the folder the user puts his own fonts in */
    public static String getCustomFontsFolder() {
        return new File(StorageUtils.getStorageRoot(), "Fonts").getAbsolutePath();
    }

    public static boolean isEnabled() {
        return getInstance().enabled;
    }

    /** @return whether pages are shown at night: the app's night mode or the forced night theme */
    public static boolean isNightMode() {
        // True when either source says night, so a day theme still counts as night while the app
        // is in night mode.
        return DateFormatUtils.isNightMode() || isNightTheme();
    }

    /** @return whether the night mode is on and themes are used */
    public static boolean isNightModeEnabled() {
        return isEnabled() && isNightMode();
    }

    /** @return whether the current theme is a night one */
    public static boolean isNightTheme() {
        String theme = getInstance().currentTheme;
        // Both NIGHT and FORCED_NIGHT count as night; any other name, user themes and null
        // included, counts as day.
        return THEME.NIGHT.value.equals(theme) || THEME.isForcedNight(theme);
    }

    public final String getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Returns the same value as getCurrentTheme.
     */
    public final String getThemeName() {
        return currentTheme;
    }

    public final void setCurrentTheme(String theme) {
        currentTheme = theme;
        // The field is set before the preference write, and apply writes in the background, so
        // getters see the new name at once.
        BookariApplication.getInstance().getAppPreferences().edit().putString("cssTheme", theme).apply();
    }

    /** @return the names of the themes to choose from: the built-in ones until the list is stored */
    public final Set<String> getThemes() {
        Set<String> themes = new LinkedHashSet<>();
        for (THEME theme : THEME.values()) {
            themes.add(theme.value);
        }
        // The built-in names, in enum order, are used only when "cssThemes" was never stored; the
        // result is a new set, so a caller changing it does not touch the set held by the
        // preferences.
        return new LinkedHashSet<>(BookariApplication.getInstance().getAppPreferences().getStringSet("cssThemes", themes));
    }

    /** Stores the names of the themes to choose from (a theme was removed). */
    public final void setThemes(Set<String> themes) {
        BookariApplication.getInstance().getAppPreferences().edit().putStringSet("cssThemes", new LinkedHashSet<>(themes)).apply();
    }

    /**
     * @return the theme of the reader for the current preferences (day or night, with the colours
     *         and font stored for the theme), made by the presenter
     */
    public final ThemeBuilder getThemeBuilder(ThemePresenter presenter) {
        // Both fonts and colors are taken, so the stored text color, background and font of the
        // current theme reach the presenter's builder.
        ThemeBuilder theme = buildTheme(currentTheme, true, true);
        // Night mode comes from isNightMode rather than from the theme alone, so the app's night
        // mode turns it on as well.
        return presenter.createThemeBuilder().setNightMode(isNightMode()).setTextColor(theme.getTextColor())
                .setBackgroundColor(theme.getBackgroundColor()).setFontFamily(theme.getFontFamily());
    }

    /**
     * @param useFonts whether the theme's font is taken
     * @param useColors whether the theme's colors are taken
     * @return the look of the named theme: day or night, with the colors and font the CSS editor
     *         stored for it ("css_&lt;theme&gt;_&lt;property&gt;"), when asked
     */
    public final ThemeBuilder buildTheme(String themeName, boolean useFonts, boolean useColors) {
        ThemeBuilder theme = new ThemeBuilder().setNightMode(THEME.NIGHT.value.equals(themeName) || THEME.isForcedNight(themeName));
        SharedPreferences preferences = BookariApplication.getInstance().getAppPreferences();
        // Example: the theme "night" reads "css_night_textColor", "css_night_backgroundColor" and
        // "css_night_fontFamily".
        String prefix = "css_" + themeName + "_";
        // A color is set only when its key is stored, so otherwise the builder keeps its own
        // color; the 0 fallback is never reached.
        if (useColors && preferences.contains(prefix + "textColor")) {
            theme.setTextColor(preferences.getInt(prefix + "textColor", 0));
        }
        if (useColors && preferences.contains(prefix + "backgroundColor")) {
            theme.setBackgroundColor(preferences.getInt(prefix + "backgroundColor", 0));
        }
        if (useFonts) {
            // Unlike the colors, the font is set whenever fonts are asked for, with null when the
            // theme has none stored.
            theme.setFontFamily(preferences.getString(prefix + "fontFamily", null));
        }
        return theme;
    }
}
