/*
 * Activity-backed reader chrome that passes view lookup, threading, menus, fragments, orientation
 * and lifecycle calls straight to the ReaderActivity, and manages window flags, system UI
 * visibility and system bar tinting. The visual state follows two inputs: the fullscreen
 * preference and whether the toolbar controller is visible. applyWindowFlags sets base window
 * flags from preferences, applySystemUiFlags refines them each time the chrome is shown or hidden,
 * and a delayed runnable hides the navigation bar again when the system brings the bars back.
 * Configuration changes also refresh the tint and force the reader presenter to reload.
 */
package com.ixrovel.android.reader.chrome;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.Toolbar;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.activities.Epub3WebViewFragment;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.BrightnessController;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DensityUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.systembar.tint.SystemBarTintHelper;

public final class ReaderActivityPresenter extends BaseReaderPresenter {

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so this presenter must
     * be built on a thread that has one, normally the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Tints the system bars black; tinting is enabled only while the toolbar is visible.
     */
    private final SystemBarTintHelper tintManager;

    public ReaderActivityPresenter(final ReaderActivity activity, final ReaderPreferenceManager preferences) {
        super(activity, activity, preferences);
        tintManager = new SystemBarTintHelper(activity);
        tintManager.setTintColor(Color.BLACK);
    }

    @Override
    public final ActivityWrapper getNavigationClient() {
        return activity;
    }

    @Override
    public final View findViewById(final int id) {
        return activity.findViewById(id);
    }

    @Override
    public final boolean isActivityFinishing() {
        return activity.isFinishing();
    }

    @Override
    public final Toolbar getToolbar() {
        return activity.getToolbar();
    }

    @Override
    public final void postDelayed(final Runnable runnable, final long delay) {
        activity.postDelayed(runnable, delay);
    }

    @Override
    public final void runOnUiThread(final Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    @Override
    protected final void hideActionBar() {
        activity.hideActionBar();
    }

    @Override
    protected final void showActionBar() {
        activity.showActionBar();
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The tint color is applied again after refresh, as the constructor does.
        tintManager.refresh(activity);
        tintManager.setTintColor(Color.BLACK);
        if (toolbarController != null) {
            tintManager.setStatusBarTintEnabled(toolbarController.visible);
            tintManager.setNavigationBarTintEnabled(toolbarController.visible);
        }

        // readerView must be set through setReaderView before any configuration change, since it
        // is dereferenced unchecked. Marking the settings as needing a refresh before reload makes
        // the reader re-lay out its content for the new configuration.
        final ReaderPresenter readerPresenter = readerView.getPresenter();
        readerPresenter.getSettings().refreshRequired = true;
        readerPresenter.reload();
    }

    // Re-applies the immersive system UI flags in fullscreen mode.
    private final Runnable systemUiRunnable = () -> {
        // Acts only when all three hold: API 19 or later, toolbar hidden, and fullscreen
        // preference on. With the toolbar shown or in windowed mode the visible bars are left
        // alone.
        if (DisplayUtils.isSdkAtLeast(19) && !toolbarController.visible && preferences.isFullscreen()) {
            final int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            contentLayout.setSystemUiVisibility(flags);

            final Rect padding = new Rect(0, 0, 0, 0);
            final View actionBarView = findViewById(R.id.toggle_sliding_drawer);
            final Button pageNumber = (Button) findViewById(R.id.bookreader_pagenumber_overlay);
            if (pageNumber != null) {

                padding.bottom += DensityUtils.dpToPx(10);
            }
        }
    };

    // When the system bars show up again, schedule re-hiding them.
    @Override
    public final void setupViews() {
        super.setupViews();
        contentLayout.setOnSystemUiVisibilityChangeListener(visibility -> {
            if (DisplayUtils.isSdkAtLeast(19) && (visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) == 0) {

                // Removing before posting debounces: if two visibility changes arrive 200 ms
                // apart, only one run remains, 500 ms after the second.
                handler.removeCallbacks(systemUiRunnable);
                handler.postDelayed(systemUiRunnable, 500);
            }
        });
    }

    @Override
    public final void applyWindowFlags() {
        // Keeps the screen awake exactly when the KEEP_SCREEN_ON preference is true.
        setWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, ReaderPreferenceManager.BooleanPref.KEEP_SCREEN_ON.getValue(preferences
                .sharedPreferences));

        // Fullscreen turns FULLSCREEN and LAYOUT_NO_LIMITS on and LAYOUT_IN_SCREEN off; windowed
        // mode does the reverse.
        setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, preferences.isFullscreen());
        setWindowFlag(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, preferences.isFullscreen());
        setWindowFlag(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, !preferences.isFullscreen());

        // Forced not-fullscreen applies only in windowed mode on devices other than Kindle Fire or
        // Nook.
        setWindowFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, !isKindleOrNook && !preferences.isFullscreen());

        if (!preferences.isFullscreen()) {
            // In windowed mode the system UI visibility is reset to show the status bar.
            contentLayout.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
        }
    }

    /**
     * This method sets the Background of the window:
     * stripes for page-based books that are not reflowed, none otherwise.
     */
    @Override
    public final void applyBackground() {
        // readerView must already be set. A page-based, non-reflowable book gets the stripes
        // drawable; every other case clears the window background.
        if (readerView.isPageBased() && !readerView.isReflowable()) {
            activity.getWindow().setBackgroundDrawableResource(R.drawable.stripes);
        } else {
            activity.getWindow().setBackgroundDrawable(null);
        }
    }

    @Override
    public final void showBook(final BookInfos book) {
        // A null book skips the title and menu update, but the action bar is still configured and
        // hidden.
        if (book != null) {
            updateBook(book);
        }

        final ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // The up button is enabled before the bar is hidden, so it is ready when showActionBar
            // later reveals it.
            actionBar.hide();
        }
    }

    @Override
    public final void invalidateMenu() {
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void handleIntent(final Intent intent, final boolean restart) {
        if (restart) {
            // Only a restart sets the pending flag; a false argument leaves any earlier value in
            // place. The intent is opened either way.
            restartPending = true;
        }

        DisplayUtils.openIntent(activity, intent);
    }

    @Override
    public final boolean handleExternalIntent(final Intent intent) {
        // No request (the navigator changes the theme in place): the caller does the work itself.
        if (intent == null) return false;
        return DateFormatUtils.handleIntent(activity, DateFormatUtils.getThemeStyle(), intent);
    }

    @Override
    public final void setBackgroundResource(int backgroundId) {
        activity.getWindow().setBackgroundDrawableResource(backgroundId);
    }

    @Override
    public final void setLayout(final int layoutId) {
        activity.setContentView(layoutId);
    }

    @Override
    public final BrightnessController createBrightnessController() {
        return new BrightnessController(activity.getWindow(), preferences);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public final void finishActivity() {
        activity.finish();
    }

    @Override
    public final MenuInflater getMenuInflater() {
        return activity.getMenuInflater();
    }

    @Override
    public final Epub3WebViewFragment getWebViewFragment(final boolean fixed) {
        // True selects xpub_web_view_fragment, false selects web_view_fragment; the result is null
        // if no such fragment is attached.
        return (Epub3WebViewFragment) activity.getSupportFragmentManager().findFragmentById(fixed ? R.id.xpub_web_view_fragment : R.id.web_view_fragment);
    }

    @Override
    public final void setOrientation(final int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    @Override
    public final void openLibrary() {
        activity.gotoLibrary();
    }

    @Override
    public final void updateBook(final BookInfos book) {
        super.updateBook(book);
        // Unlike the base class's null-checked updateItemsVisibility, this call requires
        // setupViews to have found main_navigation_view.
        navigationView.updateItemsVisibility(book);
    }

    @Override
    protected final void setTitle(final BookInfos book) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Expects a non-null book; showBook checks for null before reaching here.
            actionBar.setTitle(book.getTitle());
        }
    }

    /**
     * Adds the bit to the window flags when on is true and clears it otherwise, so each caller
     * states the wanted end state.
     */
    private void setWindowFlag(final int bit, final boolean on) {
        if (on) {
            activity.getWindow().addFlags(bit);
        } else {
            activity.getWindow().clearFlags(bit);
        }
    }

    /**
     * Applies the system UI visibility and window flags for the fullscreen setting.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected final void applySystemUiFlags() {
        // toolbarController is dereferenced below, including outside the contentLayout check, so
        // initToolbarController must have run before this.
        tintManager.refresh(activity);

        if (contentLayout != null) {
            if (preferences.isFullscreen()) {

                // Example: fullscreen with the toolbar hidden on API 19 or later gives
                // LAYOUT_STABLE, LAYOUT_FULLSCREEN, LOW_PROFILE and IMMERSIVE_STICKY; with the
                // toolbar visible, LOW_PROFILE is left out.
                int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (!toolbarController.visible) {
                    newUiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }

                if (DisplayUtils.isSdkAtLeast(19)) {
                    newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                contentLayout.setSystemUiVisibility(newUiOptions);

                // In fullscreen the window is fullscreen without layout limits only while the
                // toolbar is hidden, and the bars are tinted only while it is visible.
                setWindowFlag(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, true);
                setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, !toolbarController.visible);
                setWindowFlag(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, !toolbarController.visible);

                tintManager.setStatusBarTintEnabled(toolbarController.visible);
                tintManager.setNavigationBarTintEnabled(toolbarController.visible);
            } else {
                // Windowed mode keeps the layout stable and dims the system bars only while the
                // toolbar is hidden.
                contentLayout.setSystemUiVisibility(!toolbarController.visible ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            if (DisplayUtils.isSdkAtLeast(19)) {
                final Window window = activity.getWindow();
                if (preferences.isFullscreen()) {
                    // Translucent status and navigation bars go with the fullscreen preference on
                    // API 19 or later and are cleared in windowed mode.
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
        // Runs even when contentLayout is null: forced not-fullscreen is on while the toolbar is
        // visible on devices other than Kindle Fire or Nook.
        setWindowFlag(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, !isKindleOrNook && toolbarController.visible);
    }

}
