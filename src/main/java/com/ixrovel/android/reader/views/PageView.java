package com.ixrovel.android.reader.views;

import android.graphics.Rect;
import android.view.View;

import com.hw.cookie.ebookreader.model.PageTile;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.bookmarks.Bookmark2;

/**
 * Page display contract, implemented by real page views and by NullReaderPageView. It is also a
 * touch target and a bitmap source.
 */
public interface PageView extends TouchDispatcher.TouchTarget, AnnotationView.BitmapProvider {
   TouchInfo createPage(int x, int y);

   void addPageModel(Bookmark2 pageModel);

   boolean isPointInPage(int x, int y);

   Rect getBounds();

   int getPageCount();

   int getCurrentPage();

   void gotoNextPage();

   void gotoPreviousPage();

   int getPageIndex();

   void hidePopup();

   boolean isPopupShowing();

   void invalidatePages(boolean forced);

   void invalidatePagesAndSetIndexTo(boolean forced, int page);

   int getPageHeight();

   boolean isEmpty();

   SelectionEditorView.LayoutProvider getSelectionEditor();

   PageTile getPagePosition();

   void markCacheAsDirty();

   long getCacheKey();

   void onFinish();
   
   void onNightModeChanged();

   void onPause();

   void onResume();

   void onSizeChanged();

   void setBackgroundColor(int color);

   void setEmptySpace(EmptySpaceView emptySpace);

   void setLockView(View lockView);

   void setPresenter(ReaderPresenter presenter);

   void showPopup();

   void switchToBitmap(boolean forcePageCurl);

   /**
    * Callbacks for a page being opened or closed.
    */
   public interface ReaderPageViewListener {
     void onPageOpened();

     void onPageClosed();
   }
}
