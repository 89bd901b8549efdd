/*
 * Static holder of the app's look. initialize stores the application context and loads the
 * "epaperMode" and "nightMode" flags, which then drive the theme, animation and monochrome
 * answers. applyTheme must run when an activity is created, before its views exist. It records the
 * theme used, so relaunchIfNeeded can later recreate the activity if night mode changed the theme.
 * Changes to the preferences made elsewhere reach the flags only after refresh.
 */
package com.ixrovel.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixrovel.android.Theme;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.config.defaults.AppDefaults;

import java.text.DateFormat;
import java.util.Map;
import java.util.WeakHashMap;

import logging.core.Logger;

/**
 * The app's look: light or dark theme, e-paper mode (no animations, monochrome rendering), the
 * style each activity is themed with, and the default date format.
 * <p>
 * Settings live in the default shared preferences: "epaperMode" and "nightMode".
 */
public final class DateFormatUtils {

    /** Style family of an activity; its style resource depends on the theme. */
    public enum ThemeStyle {
        /**
         * DEFAULT has separate light and dark styles; DIALOG uses the same style for both, so
         * dialogs look the same in either theme.
         */
        DEFAULT(R.style.AppTheme, R.style.AppTheme_Dark),
        DIALOG(R.style.AppTheme_Dialog, R.style.AppTheme_Dialog);

        private final int lightStyle;
        private final int darkStyle;

        ThemeStyle(int lightStyle, int darkStyle) {
            this.lightStyle = lightStyle;
            this.darkStyle = darkStyle;
        }

        /** The style resource for the given theme. */
        public int getStyle(Theme theme) {
            return theme == Theme.DARK ? darkStyle : lightStyle;
        }
    }

    /**
     * Static state shared by the whole app; before initialize, the context is null and both flags
     * are false.
     */
    private static Context appContext;
    private static boolean epaperMode;
    private static boolean nightMode;

    /** The theme each living activity was created with. */
    private static final Map<Activity, Theme> APPLIED = new WeakHashMap<>();

    private DateFormatUtils() {
    }

    /** Reads the settings; called once by the application. */
    public static void initialize(Context context) {
        // Keeping the application context rather than the one passed in stops this static field
        // from holding on to an activity.
        appContext = context.getApplicationContext();
        refresh();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** Reads the settings again. */
    public static void refresh() {
        // If refresh is called before initialize, it does nothing and the flags keep their values.
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        epaperMode = prefs.getBoolean("epaperMode", false);
        nightMode = prefs.getBoolean("nightMode", false);
    }

    public static boolean isEpaperMode() {
        return epaperMode;
    }

    public static void setEpaperMode(Boolean enabled) {
        // enabled is unboxed, so null throws a NullPointerException before anything changes.
        epaperMode = enabled;
        // Before initialize, the new value is kept only in memory and is not written to
        // preferences.
        if (appContext != null) {
            prefs().edit().putBoolean("epaperMode", enabled).apply();
        }
    }

    /** Animations are off in e-paper mode. */
    public static boolean areAnimationsDisabled() {
        return epaperMode;
    }

    public static boolean isAnimationDisabled() {
        return areAnimationsDisabled();
    }

    /** Pages are rendered in black and white in e-paper mode. */
    public static boolean isMonochrome() {
        return epaperMode;
    }

    /** Android before 5.0 (no drawable tinting, no mirrored popups). */
    public static boolean isLegacy() {
        // True for SDK levels below 21.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    /** Day and night follow no automatic switch in this app. */
    public static boolean isAutoMode() {
        return false;
    }

    public static Theme getTheme() {
        // Which themes these are comes from AppDefaults; isDarkTheme is true only if the chosen
        // one is Theme.DARK.
        return nightMode ? AppDefaults.darkTheme : AppDefaults.lightTheme;
    }

    public static boolean isDarkTheme() {
        return getTheme() == Theme.DARK;
    }

    public static ThemeStyle getThemeStyle() {
        return ThemeStyle.DEFAULT;
    }

    public static ThemeStyle getDefaultThemeStyle() {
        return ThemeStyle.DEFAULT;
    }

    public static ThemeStyle defaultStyle() {
        return ThemeStyle.DEFAULT;
    }

    public static ThemeStyle getDefaultFormat() {
        return ThemeStyle.DEFAULT;
    }

    /** Date style for dates shown in lists. */
    public static int defaultDateFormat() {
        return DateFormat.MEDIUM;
    }

    /**
     * Themes the activity for the current theme; call before its views exist. The light theme is
     * the one the manifest gives; the dark one is its dark variant (with or without the window's
     * action bar, as the manifest's).
     */
    public static void applyTheme(Activity activity, ThemeStyle style) {
        Theme theme = getTheme();
        // For a theme other than dark, setTheme is not called, so the activity keeps the theme
        // from its manifest.
        if (theme == Theme.DARK) {
            int dark = style.getStyle(theme);
            // Example: an activity declared with AppTheme_NoActionBar gets
            // AppTheme_Dark_NoActionBar instead of AppTheme_Dark, so it still has no action bar.
            if (style == ThemeStyle.DEFAULT && manifestTheme(activity) == R.style.AppTheme_NoActionBar) {
                dark = R.style.AppTheme_Dark_NoActionBar;
            }
            activity.setTheme(dark);
        }
        // The theme is recorded in every case, and the weak map lets a destroyed activity be
        // garbage-collected.
        APPLIED.put(activity, theme);
    }

    private static int manifestTheme(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component gives 0, which matches no style, so the plain dark style is
            // used.
            return 0;
        }
    }

    public static void init(Activity activity, ThemeStyle style) {
        applyTheme(activity, style);
    }

    /**
     * Recreates the activity if the theme changed since it was themed.
     *
     * @return true when the activity is being recreated
     */
    public static boolean relaunchIfNeeded(Activity activity, ThemeStyle style) {
        Theme applied = APPLIED.get(activity);
        // An activity that never went through applyTheme is never recreated.
        if (applied == null || applied == getTheme()) {
            return false;
        }
        // recreate replaces the activity with a new instance, and true tells the caller this is
        // happening.
        activity.recreate();
        return true;
    }

    /** Starts the intent; false when no activity handles it. */
    public static boolean handleIntent(Activity activity, ThemeStyle style, Intent intent) {
        try {
            // Unlike ActivityUtils.open, this adds no FLAG_ACTIVITY_NEW_TASK, since the start
            // always comes from an activity.
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("no activity for " + intent);
            return false;
        }
    }

    /** Shows a short status message, if any. */
    public static void showMessage(Context context, CharSequence message) {
        // A null or empty message shows no toast.
        if (message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
