/*
 * Shared reader chrome logic that holds the toolbar controller, navigation drawer and content
 * layout of a reader activity and routes show and hide requests between them. Subclasses supply
 * the window-specific parts: four abstract hooks (title, action bar show and hide, system UI
 * flags) plus the ReaderChrome helpers this class calls but does not implement, such as
 * findViewById, postDelayed and runOnUiThread. setupViews must run before initToolbarController,
 * because the latter registers the controller on contentLayout. Most toolbar methods dereference
 * toolbarController without a null check, so they also need initToolbarController to have run.
 */
package com.ixrovel.android.reader.chrome;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.charbgr.BlurNavigationDrawer.v7.BlurActionBarDrawerToggle;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.ReaderNavigationView;
import com.ixrovel.android.popups.NoOpDismissListener;
import com.ixrovel.android.popups.RateMePopup;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.views.ReaderMenuToolbar;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.utils.ScreenUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.widgets.MnoFrameLayout;

import org.apache.commons.lang.StringUtils;

public abstract class BaseReaderPresenter implements ReaderChrome {
    protected final ReaderActivity activity;
    protected final ReaderPreferenceManager preferences;
    protected ReaderMenuToolbar toolbarController;
    protected ReaderMenuToolbar.VisibilityListener toolbarListener;
    private RateMePopup rateMePopup;
    protected ReaderView readerView;
    protected ReaderNavigationView navigationView;
    /**
     * Package-visible so the subclass can set it from handleIntent when a restart is requested;
     * isIntentPending returns it.
     */
    boolean restartPending;
    /**
     * Computed once in the constructor; the subclass uses it to decide whether to force the
     * not-fullscreen window flag.
     */
    protected final boolean isKindleOrNook;
    private DrawerLayout drawerLayout;
    private final Context context;
    protected MnoFrameLayout contentLayout;
    /**
     * Static, so it is shared by every presenter in the process: once one reader opens the drawer,
     * openNavigationOnce does nothing for any later reader until the process restarts.
     */
    private static boolean navigationShown;

    protected BaseReaderPresenter(final ReaderActivity activity,
            final Context context, final ReaderPreferenceManager preferences) {
        this.activity = activity;
        this.context = context;
        this.preferences = preferences;
        // Examples: Build.DEVICE exactly "Kindle Fire" gives true, and so does a Build.MODEL of
        // "NOOK HD", because the model test ignores case and matches anywhere in the string.
        this.isKindleOrNook = "Kindle Fire".equals(Build.DEVICE) || StringUtils.containsIgnoreCase(Build.MODEL, "nook");
        this.rateMePopup = new RateMePopup(activity);
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final MnoActivity getActivity() {
        return activity;
    }

    @Override
    public final void maybeShowRateMe(final boolean reset) {
        // toolbarController must already exist here, since it is dereferenced without a check. The
        // popup appears only when its own shouldShow test passes, and its dismiss listener does
        // nothing.
        toolbarController.autoHideNeeded = true;
        LocalBookManager.isBookEnabled();
        if (rateMePopup.shouldShow()) {
            rateMePopup.show(NoOpDismissListener.NO_OP);
        }
    }

    @Override
    public final void openNavigationOnce() {
        // The flag is set only when a navigation view exists, so with a layout lacking one, a
        // later call still tries again. If a view exists, the drawer opens after 500 ms and is
        // then closed automatically by the chained runnables.
        if (!navigationShown) {
            LocalBookManager.isBookEnabled();
            if (navigationView != null) {
                navigationShown = true;
                postDelayed(new OpenDrawerRunnable(this), 500);
            }
        }
    }

    @Override
    public final void toggleNavigationDrawer() {
        if (drawerLayout != null) {
            // Flips the start-side drawer between open and closed; it does nothing if the layout
            // has no drawer_layout.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public final boolean isIntentPending() {
        return restartPending;
    }

    public final void setToolbarListener(final ReaderMenuToolbar.VisibilityListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    public final void setReaderView(final ReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void setupViews() {
        // Set up the drawer.
        navigationView = (ReaderNavigationView) findViewById(R.id.main_navigation_view);
        if (navigationView != null) {
            ButterKnife.bind(navigationView);
            navigationView.setNavigationActionClient(activity);
            navigationView.updateLastSync();
            navigationView.setAvatarInfo();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {

            // no scrim over the main content while the drawer is open
            drawerLayout.setScrimColor(Color.TRANSPARENT);

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the navigation drawer and the action bar app icon.
            final BlurActionBarDrawerToggle drawerToggle = new BlurActionBarDrawerToggle(
                    activity,                    /* host Activity */
                    drawerLayout,                    /* DrawerLayout object */
                    R.string.drawer_open,  /* "open drawer" description for accessibility */
                    R.string.drawer_close  /* "close drawer" description for accessibility */
            ) {
                @Override
                public void onDrawerClosed(final View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(final View drawerView) {
                    super.onDrawerOpened(drawerView);

                    // Sync time and avatar are refreshed every time the drawer opens, not just at
                    // setup.
                    if (navigationView != null) {
                        navigationView.updateLastSync();
                        navigationView.setAvatarInfo();
                    }
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);

        }

        // Unlike the drawer and navigation view, main_content is required: the cast result is
        // dereferenced at once. Its layout listener reads readerView and toolbarController, so
        // both must be set before the first layout pass that reports a change.
        contentLayout = (MnoFrameLayout) findViewById(R.id.main_content);
        contentLayout.setOnLayoutListener(new MnoFrameLayout.OnLayoutListener() {
            @Override
            public void onLayoutChanged(final boolean changed) {
                if (changed) {
                    readerView.updateBookmarks();
                    toolbarController.restoreBottom();
                }
            }
        });
    }


    /**
     * Initialize the controller for the toolbar.
     */
    @Override
    public final void initToolbarController() {
        // Falls back to toolbar_actionbar when the layout has no toolbar_container.
        View actionBarView = findViewById(R.id.toolbar_container);

        if (actionBarView == null)
            actionBarView = findViewById(R.id.toolbar_actionbar);

        final FrameLayout insets_frame_layout = (FrameLayout) findViewById(R.id.insets_frame_layout);
        toolbarController = new ReaderMenuToolbar(activity, findViewById(R.id.toolbar_reader), actionBarView, insets_frame_layout, preferences);
        // The listener is copied into the controller only here, so calling setToolbarListener
        // after this method does not reach the controller.
        toolbarController.listener = toolbarListener;
        // Registering the controller for insets needs contentLayout, which only setupViews
        // assigns.
        contentLayout.addInsetsListener(toolbarController);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Null-checked because a configuration change can arrive before initToolbarController has
        // run.
        if (toolbarController != null) {
            toolbarController.restoreBottom();
        }
    }

    @Override
    public final View getContentLayout() {
        return contentLayout;
    }

    @Override
    public void updateBook(final BookInfos book) {
        setTitle(book);
    }

    @Override
    public final void setChromeVisible(final boolean show) {
        if (show) {
            showActionBar();
        } else {
            hideActionBar();
        }

        // System UI flags are applied after the action bar changes, so they reflect the new
        // visibility.
        applySystemUiFlags();
    }

    @Override
    public final void refreshChrome(final boolean showPopup) {
        if (toolbarController != null) {
            if (showPopup) {
                // With showPopup set, the controller is first fed an empty Rect, that is zero
                // insets on every side, before its bottom is restored.
                toolbarController.onInsetsChanged(new Rect());
            }
            toolbarController.restoreBottom();
            applySystemUiFlags();

            // Re-syncs the action bar with the controller's current visibility rather than with a
            // requested one.
            if (toolbarController.visible) {
                showActionBar();
            } else {
                hideActionBar();
            }
        }
    }

    /**
     * Update the visibility of the deactivate item
     *
     * @param visible true for visible
     */
    @Override
    public final void setDeactivateItemVisible(final boolean visible) {
        if (navigationView != null) {
            navigationView.updateDeactivateItemVisibility(visible);
        }
    }

    @Override
    public final void updateItemsVisibility(final BookInfos book) {
        if (navigationView != null) {
            navigationView.updateItemsVisibility(book);
        }
    }

    @Override
    public final boolean dismissToolbar() {
        // Returns whether the toolbar was visible, so a caller can tell whether this call actually
        // hid something.
        final boolean dismiss = toolbarController.visible;
        if (dismiss) {
            toolbarController.hide();
        }
        return dismiss;
    }

    @Override
    public final void hideToolbarNow() {
        toolbarController.hide();
    }

    @Override
    public final void toggleToolbar() {
        toolbarController.setVisible(!toolbarController.visible);
    }


    @Override
    public final void hideToolbarIfVisible() {
        // Visibility is read on the calling thread, but the hide itself is posted to the UI
        // thread.
        if (toolbarController.visible) {
            hideToolbarOnUiThread();
        }
    }

    @Override
    public final void hideToolbarOnUiThread() {
        runOnUiThread(this::hideToolbarNow);
    }

    @Override
    public final boolean isToolbarShown() {
        return toolbarController.visible;
    }

    @Override
    public final int getScreenWidth() {
        // The screen size is fetched anew on each call, so the width and height follow rotation.
        return ScreenUtils.getScreenSize(activity).x;
    }

    @Override
    public final int getScreenHeight() {
        return ScreenUtils.getScreenSize(activity).y;
    }

    protected abstract void setTitle(BookInfos book);

    protected abstract void hideActionBar();

    protected abstract void showActionBar();

    protected abstract void applySystemUiFlags();
}
