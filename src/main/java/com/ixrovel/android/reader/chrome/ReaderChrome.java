/*
 * Contract between the reader activity code and its surrounding chrome: window and system UI
 * setup, toolbar and navigation drawer visibility, book display, and access to the hosting
 * activity's views, threads, menus and navigation. BaseReaderPresenter implements the shared
 * toolbar and drawer parts, and ReaderActivityPresenter implements the activity-bound rest.
 */
package com.ixrovel.android.reader.chrome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MenuInflater;
import android.view.View;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.Toolbar;
import com.ixrovel.android.reader.activities.Epub3WebViewFragment;
import com.ixrovel.android.reader.views.BrightnessController;

public interface ReaderChrome {

    void applyWindowFlags();

    /**
     * Handle the intent.
     * @param intent the intent to handle.
     * @param mustFinishActivity if true ask to the activity to be restarted with the new book.
     */
    void handleIntent(Intent intent, boolean mustFinishActivity);

    void applyBackground();

    void onConfigurationChanged(Configuration newConfig);

    void showBook(BookInfos book);

    void refreshChrome(boolean showPopup);


    /**
     * The shown implementation ignores the flag and shows the popup whenever its own check allows.
     */
    void maybeShowRateMe(boolean popup);

    BrightnessController createBrightnessController();

    void hideToolbarNow();

    /** Shows the toolbars when hidden, hides them when shown (the menu action). */
    void toggleToolbar();

    /**
     * True once handleIntent has been called with a restart request.
     */
    boolean isIntentPending();

    boolean isActivityFinishing();

    void hideToolbarOnUiThread();

    void openNavigationOnce();

    void hideToolbarIfVisible();

    boolean handleExternalIntent(Intent intent);

    void updateItemsVisibility(BookInfos book);

    ActivityWrapper getNavigationClient();

    int getScreenWidth();

    int getScreenHeight();

    View findViewById(int id);

    void runOnUiThread(Runnable runnable);

    /**
     * The delay is in milliseconds and is handed to the activity's postDelayed.
     */
    void postDelayed(Runnable runnable, long delay);

    /**
     * Returns true when the toolbar was visible and has just been hidden, false when there was
     * nothing to hide.
     */
    boolean dismissToolbar();


    void setChromeVisible(boolean show);

    boolean isToolbarShown();

    void setupViews();

    void invalidateMenu();

	void setBackgroundResource(int backgroundId);

    void toggleNavigationDrawer();

    void setLayout(int id);

    void initToolbarController();

    /**
     * In the activity presenter, true picks the fixed-layout xpub fragment and false picks the
     * regular web view fragment.
     */
    Epub3WebViewFragment getWebViewFragment(boolean xpub);

    void updateBook(BookInfos book);

    MenuInflater getMenuInflater();

    void openLibrary();

    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);

    void setOrientation(int orientation);

    void finishActivity();

    View getContentLayout();

    void setDeactivateItemVisible(boolean displayAction);

    Toolbar getToolbar();

    MnoActivity getActivity();

}
