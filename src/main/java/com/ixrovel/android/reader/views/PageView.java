/*
 * Declares what the reader needs from a page display: touch hit testing, page navigation,
 * redrawing and cache invalidation, sizing and layout, lock view and empty space handling, and
 * lifecycle callbacks. It also takes on the touch target and bitmap provider roles.
 * NullReaderPageView is a do-nothing implementation of it.
 */
package com.ixrovel.android.reader.views;

import android.graphics.Rect;
import android.view.View;

import com.hw.cookie.ebookreader.model.PageTile;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.bookmarks.Bookmark2;

public interface PageView extends TouchDispatcher.TouchTarget, AnnotationView.BitmapProvider {
   /**
    * Maps a view point to page touch information; the null view still returns a value for any
    * point.
    */
   TouchInfo getTouchInfoAt(int x, int y);

   void addPageModel(Bookmark2 pageModel);

   boolean handleTap(int x, int y);

   Rect getMargins();

   int getColumnCount();

   int getCurrentPageIndex();

   void gotoNextPage();

   void gotoPreviousPage();

   void hideLockView();

   void invalidatePages(boolean forced);

   void invalidatePagesAndSetIndexTo(boolean forced, int page);

   int getViewWidth();

   int getViewHeight();

   SelectionEditorView.LayoutProvider getLayoutProvider();

   PageTile getCurrentTile();

   void markCacheAsDirty();

   void onFinish();
   
   void onNightModeChanged();

   void onPause();

   void onResume();

   void onSizeChanged();

   void setBackgroundColor(int color);

   void setEmptySpace(EmptySpaceView emptySpace);

   void setLockView(View lockView);

   void setPresenter(ReaderPresenter presenter);

   void showLockView();

   void switchToBitmap(boolean forcePageCurl);

   /** True when the pages zoom (pinch, double tap). */
   default boolean isZoomEnabled() {
     return false;
   }

   /**
    * Callbacks for a page turn: the page starts moving, then the turn ends on the new page.
    */
   public interface PageTurnListener {
     void onPageMoved();

     void onPageTurnEnded();
   }
}
