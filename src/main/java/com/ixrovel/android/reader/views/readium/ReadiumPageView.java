/*
 * Serves as the reader's page view when an EPUB3 book is shown in a web view. The web page does
 * the layout and drawing, so most PageView methods here answer with fixed values or do nothing.
 * Page turns, jumps and reloads go to the Epub3Presenter, which is null until onBookOpened or
 * setPresenter; until then they do nothing. Touches are forwarded to readerView's web view, and
 * snapshots and the magnifier are drawn from that same view.
 */
package com.ixrovel.android.reader.views.readium;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PPoint;
import com.ixrovel.android.reader.activities.Epub3WebViewFragment;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter;
import com.ixrovel.android.reader.rendering.AnnotationRenderer;
import com.ixrovel.android.reader.views.EmptySpaceView;
import com.ixrovel.android.reader.views.PageView;
import com.ixrovel.android.reader.views.Pagination;
import com.ixrovel.android.reader.views.SelectionEditorView;
import com.ixrovel.android.reader.views.TouchDispatcher;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.bookmarks.Bookmark2;

/**
 * The page view of an EPUB3 book read in the web view (Readium or xpub). The book's pages are laid
 * out by the web page: this view starts the web view fragment on the open book, turns its pages,
 * passes the touches on to the web view, and gives the page snapshot the reader's overlays use.
 */
public final class ReadiumPageView extends FrameLayout implements PageView, SelectionEditorView.LayoutProvider,
        SelectionEditorView.MagnifyingGlassDrawer {

    private ReadiumReaderView readerView;
    @SuppressWarnings("rawtypes")
    private Epub3WebViewFragment fragment;
    /**
     * Null until onBookOpened or setPresenter; every method that uses it checks it first.
     */
    private Epub3Presenter presenter;
    /**
     * Only setPagination and updatePagination change it. It is handed to the fragment when the
     * book opens.
     */
    private Pagination pagination = Pagination.Horizontal;
    private View lockView;

    public ReadiumPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the view to its reader view and the web view fragment showing the book. */
    public void init(ReadiumReaderView readerView, Epub3WebViewFragment<?> fragment) {
        this.readerView = readerView;
        this.fragment = fragment;
    }

    /** Annotations are drawn by the page itself: the renderer is not used here. */
    public void setAnnotationRenderer(AnnotationRenderer renderer) {
    }

    /**
     * Only stores the value for the next onBookOpened; an open book is not laid out again.
     */
    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /** A new pagination is applied to the open book, which is laid out again. */
    public void updatePagination(Pagination pagination) {
        this.pagination = pagination;
        if (presenter != null) {
            // Applied only once a book is open; before that it just waits in the field, like
            // setPagination.
            presenter.setPagination(pagination);
            presenter.reload();
        }
    }

    /** The book is open: the web view fragment starts on it (it opens at the position given). */
    @SuppressWarnings("unchecked")
    public void onBookOpened(Annotation position) {
        // The presenter is fetched first because fragment.init receives it. init must have run
        // before, or readerView and fragment are null.
        presenter = readerView.getEpub3Presenter();
        fragment.init(getContext(), readerView, presenter, readerView.bookReader, pagination);
    }

    public void gotoLocation(String location) {
        if (presenter != null) {
            presenter.goToLocation(location);
        }
    }

    /** After a rotation the book is laid out again at the same position. */
    public void reloadBookOnPosition(Configuration configuration) {
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public void setPresenter(ReaderPresenter presenter) {
        // Any presenter other than an Epub3Presenter fails this cast.
        this.presenter = (Epub3Presenter) presenter;
    }

    @Override
    public void gotoNextPage() {
        if (presenter != null) {
            presenter.turnPageRight();
        }
    }

    @Override
    public void gotoPreviousPage() {
        if (presenter != null) {
            presenter.turnPageLeft();
        }
    }

    @Override
    public int getCurrentPageIndex() {
        // Page 0 is reported while no presenter is bound.
        return presenter != null ? presenter.getCurrentPageIndex() : 0;
    }

    @Override
    public int getColumnCount() {
        // Always a single column, since the page itself lays out any columns.
        return 1;
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public Rect getMargins() {
        // Zero margins: the web page sets its own spacing.
        return new Rect();
    }

    @Override
    public PageTile getCurrentTile() {
        // A tile is always the whole view's size.
        return new PageTile(getWidth(), getHeight());
    }

    @Override
    public PageTile getPageModelAt(int pageIndex) {
        // Every index gets a tile for the current view, because the web page keeps the real page
        // layout.
        return getCurrentTile();
    }

    @Override
    public TouchInfo getTouchInfoAt(int x, int y) {
        int page = getCurrentPageIndex();
        // The page model is asked of the presenter only when one is bound; otherwise the TouchInfo
        // carries null.
        return new TouchInfo(page, 0, presenter != null ? presenter.requestPage(page) : null, x, y, x, y, getCurrentTile());
    }

    @Override
    public void highlightScroll(int pageIndex, PPoint layoutOffset) {
        // The offset is always zeroed, so highlights are never shifted by a layout scroll.
        layoutOffset.x = 0;
        layoutOffset.y = 0;
    }

    @Override
    public SelectionEditorView.LayoutProvider getLayoutProvider() {
        return this;
    }

    /** The page's own bookmark corner is not used: no tap is taken here. */
    @Override
    public boolean handleTap(int x, int y) {
        return false;
    }

    /** Touches go on to the web view, where the page handles them. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returns false without a web view, so the touch is not taken.
        return readerView != null && readerView.webView != null && readerView.webView.dispatchTouchEvent(e);
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
    }

    @Override
    public void newEventComing() {
    }

    @Override
    public boolean isTtsActive() {
        // The fixed answers here turn off text-to-speech, curl, side zones and double pages for
        // this view.
        return false;
    }

    @Override
    public boolean isCurlActive() {
        return false;
    }

    @Override
    public TouchDispatcher.State zoneStateFor(TouchInfo touchInfo) {
        return TouchDispatcher.State.Idle;
    }

    @Override
    public boolean isSideZoneEnabled() {
        return false;
    }

    @Override
    public boolean isDoublePage() {
        return false;
    }

    /** A snapshot of the page as the web view shows it. */
    @Override
    public Bitmap getBitmap() {
        View webView = readerView != null ? readerView.webView : null;
        // A web view not yet laid out has zero size, and createBitmap throws for a zero width or
        // height, so null is returned.
        if (webView == null || webView.getWidth() == 0 || webView.getHeight() == 0) {
            return null;
        }
        // A full-size ARGB_8888 copy takes 4 bytes a pixel, so 1080 × 1920 needs 8,294,400 bytes
        // for each call.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onDrawMagnifyingGlass(Canvas canvas, boolean doublePageModeActive) {
        if (readerView != null && readerView.webView != null) {
            // Draws the whole web view at its own scale onto the magnifier's canvas.
            readerView.webView.draw(canvas);
        }
    }

    @Override
    public void addPageModel(Bookmark2 pageModel) {
    }

    @Override
    public void hideLockView() {
        ViewUtils.setGone(lockView);
    }

    @Override
    public void showLockView() {
        ViewUtils.setVisible(lockView);
    }

    @Override
    public void invalidatePages(boolean forced) {
        // Only this frame is redrawn; the web view keeps its own content.
        invalidate();
    }

    @Override
    public void invalidatePagesAndSetIndexTo(boolean forced, int page) {
        invalidate();
    }

    @Override
    public void markCacheAsDirty() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onNightModeChanged() {
        // Redraws this frame only; night mode in the page itself is not changed here.
        invalidate();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSizeChanged() {
    }

    @Override
    public void setEmptySpace(EmptySpaceView emptySpace) {
        // The empty space always gets a null bitmap, since this view has no page bitmap of its
        // own.
        emptySpace.setBitmap(null);
    }

    @Override
    public void setLockView(View lockView) {
        // Kept for showLockView and hideLockView.
        this.lockView = lockView;
    }

    @Override
    public void switchToBitmap(boolean forcePageCurl) {
    }
}
