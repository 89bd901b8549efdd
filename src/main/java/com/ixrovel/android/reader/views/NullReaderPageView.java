/*
 * A do-nothing PageView for use when no real page view is present. Queries return empty, zero,
 * false, Idle or null answers, and every command and lifecycle call is ignored. Callers must cope
 * with the null bitmap, null layout provider and null current tile.
 */
package com.ixrovel.android.reader.views;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.hw.cookie.ebookreader.model.PageTile;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.bookmarks.Bookmark2;

public final class NullReaderPageView implements PageView {
    @Override
    public final Rect getMargins() {
        // Returns a fresh empty Rect on each call, so callers may change it freely.
        return new Rect();
    }

    @Override
    public final TouchDispatcher.State zoneStateFor(TouchInfo targetInfo) {
        // Every touch zone reads as idle.
        return TouchDispatcher.State.Idle;
    }

    @Override
    public final TouchInfo getTouchInfoAt(int x, int y) {
        // Builds touch info from the given x and y, with the remaining values zero or null and a 0
        // by 0 tile.
        return new TouchInfo(0, 0, null, x, y, x, y, new PageTile(0, 0));
    }

    @Override
    public final Bitmap getBitmap() {
        return null;
    }

    @Override
    public final boolean isTtsActive() {
        return false;
    }

    @Override
    public final boolean isCurlActive() {
        return false;
    }

    @Override
    public final boolean isSideZoneEnabled() {
        return false;
    }

    @Override
    public final void addPageModel(Bookmark2 pageModel) {
    }

    @Override
    public final boolean handleTap(int x, int y) {
        // Reports every tap as not handled.
        return false;
    }

    @Override
    public final boolean isDoublePage() {
        return false;
    }

    @Override
    public final int getColumnCount() {
        // Zero columns, a zero page index and a zero view size describe an empty page area.
        return 0;
    }

    @Override
    public final int getCurrentPageIndex() {
        return 0;
    }

    @Override
    public final void gotoNextPage() {
    }

    @Override
    public final void gotoPreviousPage() {
    }

        public final int getPageIndex() {
        return 0;
    }

    @Override
    public final void hideLockView() {
    }

        public final boolean isPopupShowing() {
        return false;
    }

    @Override
    public final void invalidatePages(boolean force) {
    }

    @Override
    public final void invalidatePagesAndSetIndexTo(boolean force, int index) {
    }

    @Override
    public final int getViewHeight() {
        return 0;
    }

    @Override
    public final int getViewWidth() {
        return 0;
    }

        public final boolean isEmpty() {
        return false;
    }

    @Override
    public final SelectionEditorView.LayoutProvider getLayoutProvider() {
        return null;
    }

    @Override
    public final PageTile getCurrentTile() {
        return null;
    }

    @Override
    public final void markCacheAsDirty() {
    }

        public final long getCacheKey() {
        return 0L;
    }

    @Override
    public final void newEventComing() {
    }

    @Override
    public final void onDoubleTap(MotionEvent event) {
    }

    @Override
    public final void onFinish() {
    }
    
    @Override
    public final void onNightModeChanged() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onSizeChanged() {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Consumes no touch events.
        return false;
    }

    @Override
    public final void setBackgroundColor(int color) {
    }

    @Override
    public final void setEmptySpace(EmptySpaceView emptySpace) {
    }

    @Override
    public final void setLockView(View lockView) {
    }

    @Override
    public final void setPresenter(ReaderPresenter presenter) {
    }

    @Override
    public final void showLockView() {
    }

    @Override
    public final void switchToBitmap(boolean forcePageCurl) {
    }
}
