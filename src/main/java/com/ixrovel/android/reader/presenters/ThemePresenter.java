/*
 * Holds the reader's theme state and applies CSS themes through the book engine. With CSS enabled,
 * the active ThemeBuilder is the day or night builder chosen by the owner's dayMode flag;
 * otherwise it comes from CssPreferenceManager. A theme is applied on a task thread: a progress
 * dialog is posted, then the subclass's applyTheme runs. After that either the page colours are
 * refreshed or the document is reloaded, and the dialog is dismissed on the host queue in both
 * cases. Night mode itself is read from CssPreferenceManager's static state.
 */
package com.ixrovel.android.reader.presenters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.RenderMode;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.utils.ThemeBuilder;

public abstract class ThemePresenter extends BasePresenter {
    public static boolean defaultNightMode;
    protected final Context context;
    public String themeKey;
    public boolean forceReload;
    /**
     * Built while this class is being constructed, so the subclass's createThemeBuilder runs
     * before the subclass's own fields are initialised. Margin and font size both start at
     * ThemeStyle.DEFAULT_PADDING, which is 20.
     */
    ThemeBuilder dayBuilder = this.createThemeBuilder().setMargin(
            ThemeStyle.DEFAULT_PADDING).setFontSize(ThemeStyle.DEFAULT_PADDING);
    public boolean ignoreChanges;
    public boolean useDefaultTheme;
    /**
     * -1 means the size has not been read yet; see getDefaultFontSize.
     */
    int cachedFontSize = -1;
    /** The theme picker offers the user's CSS themes to edit. */
    public boolean themesEditable = true;
    /** The theme picker is to be shown again (with that theme) when the reader comes back. */
    public boolean pendingThemeDialog;
    public String pendingThemeName;
    private ThemeBuilder nightBuilder = this.createThemeBuilder();
    private boolean busy;

    public ThemePresenter(ReaderPresenter presenter, Context context) {
        super(presenter);
        this.context = context;
    }

    public abstract ThemeBuilder createThemeBuilder();
    public abstract boolean applyTheme(BookReader bookReader, ThemeBuilder themeBuilder);

    /**
     * Runs on a task thread, and the dialog is posted first. If the subclass applies the theme, or
     * selection mode is on, the dirty flag is cleared, then the page is refreshed and the dialog
     * dismissed together on the host queue. Otherwise the dialog is dismissed and the whole
     * document is reloaded.
     */
    private void applyCss(final ThemeBuilder themeBuilder) {
        this.busy = false;
        final DialogHolder holder = new DialogHolder();
        runOnHost(new ShowApplyingDialogTask(this, holder));

        final boolean applyCssFromAsync =
                this.applyTheme(getBookReader(), themeBuilder) || (presenter.isSelectionMode());


        if (applyCssFromAsync) {
            presenter.setDirty(false);
            runOnHost(
                    () -> {
                        refreshPage();
                        DialogUtils.dismissDialog(getActivityHost(), holder.dialog);
                    });

        } else {
            runOnHost(new DismissDialogTask(this, holder));
            presenter.reloadDocument();
        }
    }

    public final ThemeBuilder getThemeBuilder() {
        // Example: CSS enabled with dayMode false gives nightBuilder. With CSS disabled, dayMode
        // is ignored.
        if (this.presenter.cssEnabled) {
            return this.presenter.dayMode ? this.dayBuilder : this.nightBuilder;
        }
        return CssPreferenceManager.getInstance().getThemeBuilder(this);
    }

    public final void toggleNightMode() {
        // Resets the reader, sets the current builder's night flag from the stored preference and
        // applies that builder. It then refreshes the page unless selection mode is on, and
        // rebuilds the menu.
        startTask(
                "ToggleNightModeTask",
                new Runnable() {
                    @Override
                    public void run() {
                        resetReader();

                        ThemeBuilder themeBuilder = getThemeBuilder();
                        CssPreferenceManager.getInstance();
                        themeBuilder.setNightMode(CssPreferenceManager.isNightMode());
                        applyCss(getThemeBuilder());
                        runOnHost(
                                () -> {
                                    if (!presenter.isSelectionMode()) {
                                        refreshPage();
                                    }
                                    presenter.getReaderView().invalidateMenu();
                                });
                    }
                });
    }

    public final boolean isNightMode() {
        CssPreferenceManager.getInstance();
        return CssPreferenceManager.isNightMode();
    }

    /** The theme shown. */
    public final ThemeBuilder getCurrentTheme() {
        return getThemeBuilder();
    }

    /** The page colour of the theme shown (white when it sets none). */
    public final int getPageColor() {
        Integer color = getThemeBuilder().getBackgroundColor();
        return color != null ? color : Color.WHITE;
    }

    public final RenderMode getRenderMode() {
        // A monochrome display takes precedence over the night-mode preference.
        if (DateFormatUtils.isMonochrome()) {
            return RenderMode.DAY_MONO;
        }
        CssPreferenceManager.getInstance();
        return RenderMode.get(CssPreferenceManager.isNightMode(), false);
    }

    public final void refreshPage() {
        getReaderView().applyPageNumberColors();
        getReaderView().setPageBackgroundColor(getThemeId());
    }

    public final ThemeStyle getStyleSnapshot() {
        return new ThemeStyle(getThemeId(), getThemeBuilder().getFontSize(),
                getThemeBuilder().getMargin());
    }

    public final int getThemeId() {
        Integer themeId = getThemeBuilder().getThemeId();
        // A builder without an id yields -1.
        return (themeId == null) ? -1 : themeId;
    }

    public final void applyTheme(final ThemeBuilder themeBuilder) {
        startTask(
                "ApplyCssTask",
                new Runnable() {
                    @Override
                    public void run() {
                        applyCss(themeBuilder);
                    }
                });
    }

    /**
     * Reads the day builder's size once and caches it. If there is no day builder, it returns 20
     * without caching.
     */
    public final int getDefaultFontSize() {
        if (cachedFontSize == -1) {
            if (this.dayBuilder == null) {
                return ThemeStyle.DEFAULT_PADDING;
            }
            cachedFontSize = this.dayBuilder.getFontSize();
        }
        return cachedFontSize;
    }

    public final boolean isNightModeForced() {
        return CssPreferenceManager.THEME.isForcedNight(CssPreferenceManager.getInstance()
                .getThemeName());
    }

    /**
     * Mutable box shared by the show and dismiss tasks, so a dialog created on the host queue can
     * be dismissed later.
     */
    static final class DialogHolder {
        Dialog dialog;
    }

    public static final class ThemeStyle {
        /**
         * Shared default of 20, used for the day builder's margin and font size and as
         * getDefaultFontSize's fallback.
         */
        private static int DEFAULT_PADDING = 20;
        /** Selected theme id. */
        public final int themeId;
        /** Font size. */
        public final int fontSize;
        /** Text Margin. */
        public final int margin;

        private ThemeStyle(int themeId, int fontSize, int margin) {
            this.themeId = themeId;
            this.fontSize = fontSize;
            this.margin = margin;
        }
    }
}
