/*
 * Reads reader settings straight from SharedPreferences on every call, using fixed keys and
 * defaults, so nothing is cached except the preferences reference. One shared instance is kept and
 * is replaced when the application hands out a different preferences object. Actions for taps,
 * swipes and keys are stored as ReaderAction names, under keys built from the zone, direction or
 * key code. Each input kind has its own default when no name is stored. The animation, reload and
 * dark-mode answers also depend on the global mode checks in DateFormatUtils.
 */
package com.ixrovel.android.prefs;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.ixrovel.android.GestureDirection;
import com.ixrovel.android.PinchDirection;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.library.model.TapZone;
import com.ixrovel.android.utils.DateFormatUtils;

/**
 * The reader's settings, read from the app preferences that the settings screens write: animations,
 * page layout, night mode, and the actions bound to tap zones, swipes and keys.
 */
public final class ReaderPreferenceManager {
    /**
     * Guarded by the class lock through the synchronized getInstance.
     */
    private static ReaderPreferenceManager instance;

    /**
     * On/off settings of the reader, each under its own key.
     */
    public enum BooleanPref {
        KEEP_SCREEN_ON("readerKeepScreenOn", false),
        SHOW_PAGE_NUMBER("readerShowPageNumber", true),
        VIBRATE_ON_SELECTION("readerVibrateOnSelection", true),
        DISPLAY_MAGNIFIER("readerDisplayMagnifier", true);

        public final String key;
        /**
         * Used when the key is absent from the preferences given to getValue.
         */
        private final boolean defaultValue;

        BooleanPref(final String key, final boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Takes the preferences as an argument, so it can read any store, not only the manager's
         * own.
         */
        public boolean getValue(final SharedPreferences prefs) {
            return prefs.getBoolean(key, defaultValue);
        }
    }

    /**
     * getInstance compares this by identity to notice that the application hands out a different
     * preferences object.
     */
    public final SharedPreferences sharedPreferences;

    public ReaderPreferenceManager(final SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * @return the manager over the app preferences (made again once the app's preferences change,
     * at the end of the start)
     */
    public static synchronized ReaderPreferenceManager getInstance() {
        final SharedPreferences prefs = BookariApplication.getInstance().getAppPreferences();
        // The check compares references, not contents, so a new preferences object with the same
        // values still gives a new manager.
        if (instance == null || instance.sharedPreferences != prefs) {
            instance = new ReaderPreferenceManager(prefs);
        }
        return instance;
    }

    /**
     * Animations are off in e-paper mode, whatever the setting.
     */
    public boolean isAnimationEnabled() {
        // E-paper mode is checked first, so the stored value is not read in that mode.
        return !DateFormatUtils.isEpaperMode() && sharedPreferences.getBoolean("readerAnimations", true);
    }

    /**
     * The page turn animation: the same setting as the other animations.
     */
    public boolean isPageAnimationEnabled() {
        // Shares the readerAnimations key, so page turns cannot be switched off apart from the
        // other animations.
        return isAnimationEnabled();
    }

    /**
     * These literal keys and defaults must match what the settings screens write, or the defaults
     * are always used.
     */
    public boolean isDoublePageEnabled() {
        return sharedPreferences.getBoolean("readerEpubDoublePage", false);
    }

    /**
     * @return whether the page borders (the book's edges behind the pages) are drawn
     */
    public boolean hasBackground() {
        return sharedPreferences.getBoolean("readerEpubPageBorders", false);
    }

    public boolean isFullscreen() {
        return sharedPreferences.getBoolean("readerFullscreen", true);
    }

    public boolean isDarkMode() {
        // Follows the global night-mode check, not a stored reader key.
        return DateFormatUtils.isNightMode();
    }

    public boolean isCssEnabled() {
        return sharedPreferences.getBoolean("cssEnabled", true);
    }

    public boolean isFontEnabled() {
        return sharedPreferences.getBoolean("readerFontEnabled", true);
    }

    /**
     * @return whether pages are rendered for e-paper (in black and white), so that a change of the
     * settings renders them again
     */
    public boolean isReloadNeeded() {
        return DateFormatUtils.isEpaperMode();
    }

    /**
     * @return a value that changes whenever any preference changes
     */
    public int getSettingsHash() {
        // Built from getAll, so entries that are not reader settings feed into it too.
        return sharedPreferences.getAll().hashCode();
    }

    /**
     * @return whether the user bound an action to the centre of the page himself
     */
    public boolean isCenterTapCustomized() {
        // Only the presence of the key counts, not its value, so a stored NONE still counts as
        // customized.
        return sharedPreferences.contains(zoneKey(TapZone.CENTER));
    }

    /**
     * Left and right turn pages, the centre opens the menu, and any other zone does nothing by
     * default; a stored name overrides the default.
     */
    public ReaderAction getActionForZone(final TapZone zone) {
        final ReaderAction defaultAction;
        switch (zone) {
            case LEFT:
                defaultAction = ReaderAction.PREVIOUS_PAGE;
                break;
            case RIGHT:
                defaultAction = ReaderAction.NEXT_PAGE;
                break;
            case CENTER:
                defaultAction = ReaderAction.SHOW_MENU;
                break;
            default:
                defaultAction = ReaderAction.NONE;
        }
        // Example: TapZone.LEFT is read from readerZone.LEFT.
        return getAction(zoneKey(zone), defaultAction);
    }

    /**
     * A swipe to the left turns to the next page, to the right to the previous one.
     */
    public ReaderAction getActionForGesture(final GestureDirection direction) {
        final ReaderAction defaultAction;
        switch (direction) {
            case LEFT:
                defaultAction = ReaderAction.NEXT_PAGE;
                break;
            case RIGHT:
                defaultAction = ReaderAction.PREVIOUS_PAGE;
                break;
            default:
                defaultAction = ReaderAction.NONE;
        }
        // Example: GestureDirection.LEFT is read from readerGesture.LEFT and defaults to
        // NEXT_PAGE.
        return getAction("readerGesture." + direction.name(), defaultAction);
    }

    /**
     * The volume and page keys turn the pages unless the user bound them otherwise.
     */
    public ReaderAction getActionForKey(final int keyCode) {
        // The D-pad right and left keys also turn pages, next and previous, like the volume and
        // page keys.
        final ReaderAction defaultAction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                defaultAction = ReaderAction.NEXT_PAGE;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                defaultAction = ReaderAction.PREVIOUS_PAGE;
                break;
            default:
                defaultAction = ReaderAction.NONE;
        }
        // The key holds the numeric key code, not a key name, so bindings follow KeyEvent codes.
        return getAction("readerKey." + keyCode, defaultAction);
    }

    /**
     * Spreading the fingers makes the text bigger, pinching makes it smaller.
     */
    public static ReaderAction getPinchAction(final PinchDirection direction) {
        // Any direction other than OUT, null included, gives FONT_DEC.
        return direction == PinchDirection.OUT ? ReaderAction.FONT_INC : ReaderAction.FONT_DEC;
    }

    private static String zoneKey(final TapZone zone) {
        // isCenterTapCustomized uses the same key, so both agree on where the centre binding is
        // stored.
        return "readerZone." + zone.name();
    }

    private ReaderAction getAction(final String key, final ReaderAction defaultAction) {
        // An absent key gives the default; a stored name that is not a ReaderAction constant makes
        // valueOf throw IllegalArgumentException.
        final String name = sharedPreferences.getString(key, null);
        return name == null ? defaultAction : ReaderAction.valueOf(name);
    }
}
