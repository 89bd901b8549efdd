package com.ixrovel.android.reader.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.model.NavigationState;
import com.ixrovel.android.library.model.ReaderAction;
import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.activities.PreferenceChangeTracker;
import com.ixrovel.android.reader.chrome.ReaderChrome;
import com.ixrovel.android.reader.navigation.ReaderNavigator;
import com.ixrovel.android.reader.errors.ReaderError;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.List;

/**
 * What the reader screen offers to presenters and helpers: display, navigation, dialogs, menus,
 * annotations, search, timers and lifecycle hooks.
 */
public interface ReaderView {
  void showConnectionErrorToast();

  void markBookNotReady();

  boolean isBookReady();

  void showNotActivatedDialog();

  void showLockView();

  void hideLockView();

  PageView getPageView();

  void closePanelsOnPhone();

  /**
   * Loading starts when true: the panels are closed on phones. The views draw no loading
   * indicator, so false leaves them as they are.
   */
  default void setLoadingVisible(boolean visible) {
    if (visible) closePanelsOnPhone();
  }

  void hideSlidingDrawer();

  void showSlidingDrawer();

  void refreshAnnotationsPanel();

  void onPauseReader();

  PreferenceChangeTracker getPreferenceChangeTracker();

  void toggleNightMode();

  void onPageChanged();

  void updateNavigationItems();

  void markPageCacheDirty();

  void updateBookmarks();

  void loadBookFromIntent();

  boolean hasLocation();

  ReaderChrome getReaderChrome();

  com.ixrovel.android.reader.presenters.ReaderPresenter getPresenter();

  MenuInflater getMenuInflater();

  /**
   * Moves the swipe screenshot to the x offset at once and fades the page shadow by offset/width
   * (nothing by default).
   */
  void setScreenshotOffset(float x, int width);

  /** Sets the page view's background: the colour given, or black in night mode. */
  void setPageBackgroundColor(int color);

  void onActivityResultHandled(int requestCode, int resultCode, Intent data);

  /**
   * Animates the swipe screenshot to the x offset over the duration, then runs the callback; a
   * zero duration hides the screenshot instead (nothing by default).
   */
  void animateScreenshotTo(int x, int duration, Runnable onEnd);

  void startActivityForResult(Intent intent, int requestCode);

  void onConfigChanged(Configuration newConfig);

  void showError(RmsdkErrorType rmsdkErrorType);

  void showErrorForBook(RmsdkErrorType rmsdkErrorType, BookInfos bookInfos);

  void showErrorWithDetails(RmsdkErrorType rmsdkErrorType, List<String> details);

  void showDrmError(DRMErrorType drmErrorType);

  void shareAnnotation(final Annotation annotation);

  void showDeviceNotActivatedDialog(BookInfos bookInfos);

  void openBookWithReader(BookInfos bookInfos, BookReader bookReader);

  void showDialog(ReaderError error);

  void setNavigator(ReaderNavigator readerNavigator);

  void openBookFromCommand(BookOpenCommand bookOpenCommand);

  void updateNavigationButtons(NavigationState state);

  void setPresenter(com.ixrovel.android.reader.presenters.ReaderPresenter readerPresenter);

  /**
   * Runs the runnable on the UI thread.
   */
  void runOnUi(Runnable runnable);

  /**
   * Runs the runnable after the delay, given in milliseconds.
   */
  void runDelayed(Runnable runnable, long delay);

  void copyToClipboard(String text);

  void showErrorMessage(String message, RmsdkErrorType rmsdkErrorType, List<String> list);

  /** Plays the video file in an overlay over the box of the page (nothing by default). */
  void playVideo(String videoPath, PRectangle box);

  /** Invalidates the page view's pages (forced or not) and dismisses the selection. */
  void invalidatePages(boolean forced);

  /**
   * Clears the page view's pages, moves it to the page index and dismisses the selection; the flag
   * is not used.
   */
  void invalidatePagesAt(boolean ignored, int pageIndex);

  /**
   * Returns true when the key event was consumed.
   */
  boolean onKeyUp(int keyCode, KeyEvent event);

  /**
   * Returns true when the view action was handled.
   */
  boolean onViewAction(int viewId, View view);

  boolean prepareMenu(Menu menu);

  boolean onReaderAction(ReaderAction readerAction);

  View.OnClickListener getClickListener();

  void onResumeReader();

  void applyPageNumberColors();

  void applyWindowFlags();

  void onCreateReader();

  /** The swipe screenshot's x offset (0 by default). */
  int getScreenshotX();

  /** The swipe screenshot's width (0 by default). */
  int getScreenshotWidth();

  ReaderSDK getReaderSdk();

  boolean isSelectionAndSwipeEnabled();

  int getMenuId();

  void showWebPage();

  void showNoteDialog(Annotation annotation);

  void setDismissAction(Runnable runnable);

  void openUrl(String url);

  void setDeactivateItemVisible(boolean visible);

  void addPageModel(Bookmark2 pageModel);

  boolean isPageBookmarked(int page);

  TouchDispatcher getTouchDispatcher();

  void finishReader(Annotation annotation);

  void showReflowCrop(Runnable runnable);

  void showImage(String imagePath);

  int getViewWidth();

  void editAnnotationTitle(Annotation annotation);

  void checkTtsData(Runnable runnable);

  void setSlidingDrawerRightMargin(int rightMargin);

  int getViewHeight();

  void offerJumpToAnnotation(Annotation annotation);

  void setOrientation(int orientation);

  int getColumnCount();

  void showFileNotFoundDialog(int bookId);

  boolean onKeyDown(int keyCode);

  boolean isPageBased();

  boolean isReflowable();

  boolean isSelectionEnabled();

  void onNightModeChanged();

  /** Hides the highlight panel and the toolbar (before reading aloud or showing a search hit). */
  void hideHighlightPanel();

  /** Shows or hides the highlight panel. */
  void setPanelVisible(boolean visible);

  /** True when the page view zooms on pinch (the bitmap engines' pages). */
  default boolean supportsPinch() {
    return false;
  }

  void gotoPreviousPage();

  void gotoNextPage();

  void onStopReader();

  void onDestroyReader();

  void onSaveInstance();

  void lockTouch();

  void lockTouchForTts();

  void unlockTouch();

  void invalidateMenu();

  void syncWithCloud();

  /** Like showLockView, but does nothing while there is no page view. */
  void showLockViewSafely();

  PageTile getCurrentTile();

  boolean isIntentPending();
}
