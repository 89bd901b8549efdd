/*
 * Records reader preference values with saveSnapshot, and later reports through hasChanges whether
 * any of them changed in a way the presenter cannot apply live. saveSnapshot must run first, or
 * the comparisons use default false values. With a null presenter, hasChanges always returns
 * false. needsReload and savedValue are filled by the snapshot but are not read by hasChanges.
 */
package com.ixrovel.android.reader.activities;

import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.presenters.ReaderPresenter;

public final class PreferenceChangeTracker {
    private final ReaderPresenter readerPresenter;
    public final ReaderPreferenceManager preferences;
    private boolean savedDarkMode;
    private boolean savedCssFlag;
    private boolean savedFontFlag;
    public boolean needsReload;
    /** The preferences' settings hash at the snapshot. */
    public int savedValue;

    public PreferenceChangeTracker(ReaderPreferenceManager preferences, ReaderPresenter presenter) {
        this.preferences = preferences;
        this.readerPresenter = presenter;
    }

    public final void saveSnapshot() {
        this.savedDarkMode = this.preferences.isDarkMode();
        this.savedCssFlag = this.preferences.isCssEnabled();
        this.savedFontFlag = this.preferences.isFontEnabled();
        this.needsReload = this.preferences.isReloadNeeded();
        this.savedValue = this.preferences.getSettingsHash();
    }

    public final boolean hasChanges() {
        boolean fontChanged;
        boolean darkModeChanged;
        boolean cssChanged = false;
        if (this.readerPresenter != null) {
            ReaderPreferenceManager.getInstance();
            darkModeChanged = false;
            // Dark mode counts only when the presenter needs a reload for it or has no live
            // styling, and the value differs. For example, with liveStyling true and
            // darkModeNeedsReload false, toggling dark mode reports nothing.
            if (!(!this.readerPresenter.darkModeNeedsReload && this.readerPresenter.liveStyling) && (this.savedDarkMode != this.preferences.isDarkMode())) {
                darkModeChanged = true;
            }
            fontChanged = false;
            // A font flag change counts only without live styling.
            if (!(this.readerPresenter.liveStyling || this.savedFontFlag == this.preferences.isFontEnabled())) {
                fontChanged = true;
            }
            if (this.readerPresenter.getThemePresenter() != null) {
                this.readerPresenter.getThemePresenter();
                CssPreferenceManager.getInstance();
                // A CSS flag change counts only when a theme presenter exists and
                // CssPreferenceManager reports CSS as enabled.
                if (!(!CssPreferenceManager.isEnabled() || this.savedCssFlag == this.preferences.isCssEnabled())) {
                    cssChanged = true;
                }
            }
            if (darkModeChanged || cssChanged) {
                return true;
            }
            if (fontChanged) {
                return true;
            }
        }
        return false;
    }
}
