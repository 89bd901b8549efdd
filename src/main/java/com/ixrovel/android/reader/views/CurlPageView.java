/*
 * Serves page images to a page-curl view and keeps it in step with the reader presenter. The curl
 * view pulls pages through getPage, which asks the presenter for the page, draws it into a pooled
 * tile from pageCache and records the result in pageStates, so only pages that are not yet loaded
 * are fetched again. The view mode (one or two pages) decides the background bitmap, the margins
 * shared with the selection editor and the touch dispatcher, and which neighbours are preloaded.
 * setPresenter must run before any page is served, and onPause/onResume clear the page states so
 * pages are rebuilt after resuming.
 */
package com.ixrovel.android.reader.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PPoint;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.BackgroundUtils;
import com.ixrovel.android.reader.model.PageBitmapCache;
import com.ixrovel.android.reader.model.PageStates;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.android.reader.presenters.async.PageRenderPresenter;
import com.ixrovel.android.reader.rendering.AnnotationRenderer;
import com.ixrovel.android.reader.rendering.AnnotationDrawer;
import com.ixrovel.android.utils.BitmapUtils;
import com.ixrovel.android.utils.DimenUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.pages.PageModel;
import com.ixrovel.util.RunnableUtils;

import fi.harism.curl.CurlView;

public final class CurlPageView implements SelectionEditorView.LayoutProvider, PageView, CurlView.PageProvider {

    private final SelectionEditorView selectionEditor;
    private final AnnotationRenderer annotations;
    /**
     * Told when a curl asks to turn the page and again when a turn has finished.
     */
    final PageView.PageTurnListener callback;
    private final CurlView curlView;
    private final ImageView imageView;
    private final ReaderPreferenceManager preferences;
    /**
     * Index of the page shown; in double-page mode the left page is currentIndex - 1, as
     * getTouchInfoAt maps it.
     */
    int currentIndex;
    /**
     * Background bitmaps decoded lazily by loadBackBitmap, one per view mode, then reused on later
     * calls.
     */
    private Bitmap doubleBackBitmap;
    private Bitmap singleBackBitmap;
    /**
     * True after construction and onResume, false after onPause; while false, page navigation
     * jumps directly without the curl animation.
     */
    private boolean interactive;
    private boolean wasPaused;
    final PageBitmapCache pageCache;
    final PageStates pageStates;
    /**
     * Cached tile size from getCurrentTile; cleared when the curl view's size changes so that it
     * is measured again.
     */
    private PageTile pageSize;
    PageRenderPresenter presenter;
    /**
     * Margins last applied by setMargins, kept as left, top, right and bottom inside a Rect rather
     * than as a rectangle.
     */
    private Rect pageRect;
    private boolean doublePage;
    /**
     * View-sized snapshot shown by switchToBitmap(true) and recycled by switchToBitmap(false).
     */
    private Bitmap snapshotBitmap;
    /**
     * Opaque colour used to fill tiles for indexes that have no page.
     */
    private int backgroundColor;
    View lockView;
    private EmptySpaceView emptySpace;
    private final Handler handler;
    final TouchDispatcher touchDispatcher;

    public CurlPageView(
            CurlView curlView,
            ImageView imageView,
            SelectionEditorView selectionEditor,
            AnnotationRenderer draw,
            TouchDispatcher touchDispatcher,
            int width, int height,
            PageView.PageTurnListener callback,
            ReaderPreferenceManager preferences) {
        this.selectionEditor = selectionEditor;
        selectionEditor.setPageView(this);
        this.annotations = draw;
        this.callback = callback;
        this.preferences = preferences;

        this.touchDispatcher = ContextHelper.wrap(touchDispatcher);
        this.curlView = ContextHelper.wrap(curlView);
        this.imageView = imageView;

        curlView.setPageView(this);
        // Stays disabled until setPresenter supplies a presenter; before that, getPage() returns null
        // because isReady() is false.
        curlView.setEnabled(false);
        curlView.setPageProvider(this);
        curlView.setCurlListener(new CurlPageListener());
        // On resize the cached tile size is dropped before the mode is recomputed, so
        // getCurrentTile measures the new size.
        curlView.setSizeChangedObserver((width12, height12) -> {
            this.pageSize = null;
            setViewMode(computeViewMode(width12, height12));
            requestLayoutUpdate();
        });
        boolean enabled = readAnimationPref();
        curlView.setPageAnimations(enabled);

        // The colour is set before the view mode, and preferences and touchDispatcher are assigned
        // above, because setViewMode reaches refreshBackground and setMargins, which use them;
        // that first setMargins call stores pageRect without requesting a layout update.
        setBackgroundColor(Color.WHITE);
        setViewMode(computeViewMode(width, height));
        interactive = true;
        pageCache = new PageBitmapCache();
        pageStates = new PageStates();
        // Handler bound to the constructing thread's looper; runOnUiThread posts to it when called
        // from another thread.
        handler = new Handler();
    }

    /**
     * Asks the presenter to lay out again only once the view has a positive size and a presenter
     * is set; otherwise the call is dropped.
     */
    private void requestLayoutUpdate() {
        if (getViewWidth() > 0 && getViewHeight() > 0 && presenter != null) {
            presenter.onLayoutChanged();
        }
    }

    @Override
    public final Rect getMargins() {
        return pageRect;
    }

    /**
     * Reapplies the background for the current mode. With a background bitmap the frame margins
     * are 26, 6, 26 and 8 pixels, with the left margin 0 in single-page mode; without one, every
     * margin is 0. The empty-space view's bitmap is cleared each time.
     */
    private void refreshBackground() {
        Bitmap bitmap = loadBackBitmap();
        curlView.setBackgroundBitmap(bitmap);
        if (emptySpace != null) {
            emptySpace.setBitmap(null);
        }
        if (bitmap != null) {
            setMargins(isDoublePage() ? 26 : 0, 6, 26, 8);
        } else {
            setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Pushes one set of margins to the curl view, the selection editor's layout params and the
     * touch dispatcher's padding, so drawing, selection and touches line up. The selection
     * editor's params must be CoordinatorLayout params or the cast throws. A layout update is
     * requested only when a previous rect exists and differs; identical margins or the first call
     * cause none.
     */
    private void setMargins(int left, int top, int right, int bottom) {
        Rect rect = new Rect(left, top, right, bottom);
        curlView.setIntegerMargins(left, top, right, bottom);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) selectionEditor.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        selectionEditor.setLayoutParams(params);
        touchDispatcher.setDispatchPadding(left, top, right, bottom);
        if (pageRect != null && !pageRect.equals(rect)) {
            requestLayoutUpdate();
        }
        pageRect = rect;
    }

    /**
     * Mode 2 means two pages side by side and any other value one page. The flag is mirrored into
     * the presenter when one is set, and the background is reloaded because it depends on the
     * mode.
     */
    private void setViewMode(int mode) {
        doublePage = (mode == 2);
        if (presenter != null) {
            presenter.doublePage = doublePage;
        }
        curlView.setViewMode(mode);
        curlView.setRenderLeftPage(doublePage);
        refreshBackground();
    }

    /**
     * Returns null when the background preference is off; otherwise decodes the drawable for the
     * current mode once and keeps it in a field.
     */
    private Bitmap loadBackBitmap() {
        if (!preferences.hasBackground()) {
            return null;
        }
        if (doublePage) {
            if (doubleBackBitmap == null) {
                doubleBackBitmap = BitmapFactory.decodeResource(curlView.getContext().getResources(), R.drawable.book_back);
            }
            return doubleBackBitmap;
        }
        if (singleBackBitmap == null) {
            singleBackBitmap = BitmapFactory.decodeResource(curlView.getContext().getResources(), R.drawable.book_back_single);
        }
        return singleBackBitmap;
    }

    // Two pages side by side only on tablets in a wide enough layout.
    private int computeViewMode(int width, int height) {
        // For example, 1280 by 800 gives 1280 >= 960, so mode 2; 1000 by 900 gives 1000 < 1080, so
        // mode 1.
        return preferences.isDoublePageEnabled() && DisplayUtils.isTablet() && width >= height * 1.2 ? 2 : 1;
    }

    @Override
    public final void setPresenter(ReaderPresenter presenter) {
        // The cast requires a PageRenderPresenter. The flag and theme icons are synced only for a
        // non-null presenter, while the background refresh and enabling run either way.
        this.presenter = (PageRenderPresenter) presenter;
        if (presenter != null) {
            presenter.doublePage = doublePage;
            annotations.updateIconsForTheme(presenter.getThemePresenter());
        }
        refreshBackground();
        curlView.setEnabled(true);
    }

    @Override
    public final synchronized void addPageModel(Bookmark2 page) {
        if (page != null) {
            pageStates.markLoaded(page.index);
            curlView.requestRenderForceRender();
        }
    }

    private boolean isReady() {
        return presenter != null && presenter.ready;
    }

    @Override
    public final boolean hasPage(int index) {
        // No page exists until the presenter is set and ready, so the curl view has nothing to
        // turn to before then.
        if (!isReady()) {
            return false;
        }
        boolean hasPage = presenter.isPageValid(index);
        return hasPage;
    }

    @Override
    public final void updatePage(int index) {
        // Only requests a redraw; the index is not used.
        curlView.requestRender();
    }

    @Override
    public final CurlView.CurlPage getPage(int index) {
        if (!isReady()) {
            Log.w("CurlPageView", "Can't updatePage: not yet initialized...");
            return null;
        }
        // Only indexes in the None, RequiresRefresh or Pending state are fetched and drawn; any
        // other state returns null without asking the presenter.
        switch (pageStates.stateOf(index)) {
            case None:
            case RequiresRefresh:
            case Pending:
                Bookmark2 page = presenter.requestPage(index);
                // The lock view is hidden once the page at the current index is delivered.
                if (page != null && page.index == currentIndex) {
                    hideLockView();
                }
                preloadAdjacentPages();
                // A null page still renders as a blank tile in the background colour, and its
                // state becomes None so it is fetched again next time; a failed render returns
                // null and leaves the state unchanged.
                CurlView.CurlPage bitmap = renderPage(page);
                if (bitmap != null) {
                    pageStates.setState(index, page == null ? PageStates.PageState.None : PageStates.PageState.Loaded);
                    return bitmap;
                }
                return bitmap;
            default:
                return null;
        }
    }

    /**
     * Asks the presenter for the pages around currentIndex. In double-page mode these are -3, -2,
     * -1, +1 and +2, which cover the pair before and the pair after the visible pair; in
     * single-page mode they are the page before and the page after. The returned pages are
     * discarded here.
     */
    private void preloadAdjacentPages() {
        if (curlView.viewMode == 2) {
            presenter.requestPage(currentIndex - 1);
            presenter.requestPage(currentIndex + 2);
            presenter.requestPage(currentIndex + 1);
            presenter.requestPage(currentIndex - 3);
            presenter.requestPage(currentIndex - 2);
        } else {
            presenter.requestPage(currentIndex + 1);
            presenter.requestPage(currentIndex - 1);
        }
    }

    /**
     * Draws one page into a tile of getCurrentTile's size taken from pageCache; a recycled source
     * bitmap gives null.
     */
    private CurlView.CurlPage renderPage(Bookmark2 page) {
        Bitmap pageBitmap2;
        if (page == null) {
            pageBitmap2 = null;
        } else {
            pageBitmap2 = page.bitmap;
        }
        if (page != null && pageBitmap2 != null && pageBitmap2.isRecycled()) {
            return null;
        }
        Bitmap tile;
        PageTile pageSize2 = getCurrentTile();
        this.pageSize = pageSize2;
        int pageWidth = pageSize2.width;
        int pageHeight = pageSize2.height;
        Bitmap tile2 = null;
        // ARGB_8888 is tried first. If it throws OutOfMemoryError or yields null, RGB_565 is
        // tried, which uses half the memory per pixel; if that fails too, the method returns null.
        try {
            tile2 = pageCache.obtain(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
        }
        try {
            if (tile2 == null) {
                tile2 = pageCache.obtain(pageWidth, pageHeight, Bitmap.Config.RGB_565);
            }
            tile = tile2;
        } catch (OutOfMemoryError e2) {
            tile = tile2;
        }
        if (tile == null) {
            return null;
        }
        Canvas canvas = new Canvas(tile);
        // Source and destination rects both span the full page bitmap, so the page is copied
        // unscaled into the tile's top-left corner.
        if (!(page == null || pageBitmap2 == null)) {
            Rect rect = new Rect(0, 0, pageBitmap2.getWidth(), pageBitmap2.getHeight());
            Rect rect2 = new Rect(0, 0, pageBitmap2.getWidth(), pageBitmap2.getHeight());
            if (pageBitmap2.isRecycled()) {
                pageCache.release(tile);
                return null;
            }
            presenter.getThemePresenter().getStyleSnapshot();
            CssPreferenceManager.load();
            Paint paint = null;
            // The night filter applies only when the CSS preference is enabled and night mode is
            // the default; otherwise paint stays null and colours are drawn unchanged.
            if (CssPreferenceManager.isEnabled() && ThemePresenter.defaultNightMode) {
                // Desaturate, then invert the colours for night mode.
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0.0f);
                colorMatrix.postConcat(new ColorMatrix(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
                paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
            if (!BitmapUtils.drawRegion(canvas, pageBitmap2, rect, rect2, paint)) {
                return null;
            }
            canvas.save();
            // Annotations are clipped to the page area, and the clip is undone afterwards so the
            // canvas state is restored.
            canvas.clipRect(rect2);
            new AnnotationDrawer(page, annotations, presenter.getBitmapHighlights(), presenter.getThemePresenter().getStyleSnapshot()).draw(canvas);
            canvas.restore();
        } else {
            // No page bitmap: the whole tile is filled with the opaque background colour.
            Paint paint2 = new Paint();
            paint2.setColor(backgroundColor);
            canvas.drawRect(0.0f, 0.0f, pageWidth, pageHeight, paint2);
        }
        // Releasing the returned page hands its bitmap back to pageCache for reuse.
        return new CurlView.CurlPage(tile, pageWidth, pageHeight) {
            @Override
            public final void release() {
                pageCache.release(bitmap);
            }
        };
    }

    @Override
    public final void markCacheAsDirty() {
        // Used by invalidatePagesAndSetIndexTo when markAsDirty is true.
        pageStates.invalidateAll();
    }

    @Override
    public final void invalidatePagesAndSetIndexTo(boolean markAsDirty, int newIndex) {
        currentIndex = newIndex;
        // Dirty keeps the cached states but invalidates them and shows the lock view; otherwise
        // states are cleared and the pages are rebuilt at once.
        if (markAsDirty) {
            markCacheAsDirty();
            showLockView();
        } else {
            pageStates.clear();
        }
        // The index is moved before any rebuild, so updatePages and the render use the new index;
        // both branches end with a render request.
        curlView.setCurrentIndex(newIndex);
        if (!markAsDirty) {
            curlView.updatePages();
        }
        curlView.requestRender();
    }

    @Override
    public final int getViewWidth() {
        return CurlView.pageWidth(curlView.getWidth());
    }

    @Override
    public final int getViewHeight() {
        return CurlView.pageHeight(curlView.getHeight());
    }

    @Override
    public final void onPause() {
        interactive = false;
        wasPaused = true;
        pageStates.clear();
        curlView.onPause();
    }

    @Override
    public final void onResume() {
        // The mode is recomputed from the current preference and size; setViewMode already
        // refreshes the background, so refreshBackground is called directly only when the mode is
        // unchanged.
        curlView.onResume();
        int mode = computeViewMode(getViewWidth(), getViewHeight());
        if (mode != curlView.viewMode) {
            setViewMode(mode);
        } else {
            refreshBackground();
        }
        boolean enabled = readAnimationPref();
        curlView.setPageAnimations(enabled);
        // Pages are rebuilt only when the presenter is ready and onPause ran before; a resume
        // without a pause leaves them alone.
        if (isReady() && wasPaused) {
            pageStates.clear();
            curlView.updatePages();
            curlView.requestRender();
        }
        wasPaused = false;
        interactive = true;
    }

    @Override
    public final int getCurrentPageIndex() {
        return currentIndex;
    }

    @Override
    public final void gotoNextPage() {
        if (interactive) {
            curlView.gotoNext();
            return;
        }
        int currentIndex2 = curlView.currentIndex;
        PageRenderPresenter pageRenderPresenter = presenter;
        int i = currentIndex2 + 1;
        if (pageRenderPresenter.isPageValid(i)) {
            curlView.setCurrentIndex(i);
            curlView.updatePages();
            presenter.onPageChanged(curlView.currentIndex);
            return;
        }
        Log.w("CurlPageView", "Presenter doesn't have next page!!");
    }

    @Override
    public final int getColumnCount() {
        return isDoublePage() ? 2 : 1;
    }

    @Override
    public final boolean isDoublePage() {
        return curlView.viewMode == 2;
    }

    @Override
    public final void gotoPreviousPage() {
        if (interactive) {
            curlView.gotoPrevious();
            return;
        }
        int currentIndex2 = curlView.currentIndex;
        PageRenderPresenter pageRenderPresenter = presenter;
        int i = currentIndex2 - 1;
        if (pageRenderPresenter.isPageValid(i)) {
            curlView.setCurrentIndex(i);
            curlView.updatePages();
            presenter.onPageChanged(curlView.currentIndex);
            return;
        }
        Log.w("CurlPageView", "Presenter doesn't have next page!!");
    }

    @Override
    public final void setBackgroundColor(int color) {
        // Force a fully opaque alpha channel.
        int opaqueColor = color | -16777216;
        // For example, 0x336699 becomes 0xFF336699; the same colour is used for page fills and the
        // view background.
        backgroundColor = opaqueColor;
        curlView.setPageColor(opaqueColor);
        curlView.setBackgroundColor(opaqueColor);
    }

    @Override
    public final void invalidatePages(boolean preserveIndex) {
        // True keeps the current index, marks pages dirty and shows the lock view; false resets to
        // index 0 and rebuilds at once.
        invalidatePagesAndSetIndexTo(preserveIndex, preserveIndex ? currentIndex : 0);
    }

    @Override
    public final void onFinish() {
        // Drops the pooled tiles when the reader finishes.
        pageCache.clear();
    }

    @Override
    public final void setLockView(View lockView2) {
        lockView = lockView2;
        BackgroundUtils.setBackground(lockView2);
    }

    @Override
    public final void showLockView() {
        // The lock-view runnables get this view and go through runOnUiThread.
        runOnUiThread(new ShowLockViewRunnable(this));
    }

    @Override
    public final void hideLockView() {
        runOnUiThread(new HideLockViewRunnable(this));
    }

    private void runOnUiThread(Runnable runnable) {
        // Runs immediately on the main thread and is posted from any other thread, so lock view
        // changes always happen on the UI thread.
        if (isMainThread()) {
            RunnableUtils.runNow(runnable);
        } else {
            handler.post(runnable);
        }
    }

    private static boolean isMainThread() {
        // Compares the main looper's thread with the calling thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public final TouchInfo getTouchInfoAt(int x, int y) {
        // Double-page mode splits the view in half. A touch in the left half maps to currentIndex
        // - 1 with relative position -1; the right half maps to currentIndex, with x shifted left
        // by half the width. For example, width 1000 and x 700 give currentIndex and pageX 200. In
        // single-page mode pageX equals x.
        int relativePosition = isDoublePage() && x < getViewWidth() / 2 ? -1 : 0;
        int pageIndex = currentIndex + relativePosition;
        PageModel peekPage = presenter.getPageModel(pageIndex);
        int pageX = (!isDoublePage() || relativePosition != 0) ? x : x - (getViewWidth() / 2);
        return new TouchInfo(pageIndex, relativePosition, peekPage, x, y, pageX, y, getCurrentTile());
    }

    @Override
    public final TouchDispatcher.State zoneStateFor(TouchInfo info) {
        // Every touch zone is reported as idle for curl pages.
        return TouchDispatcher.State.Idle;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches go straight to the curl view, which drives the turn.
        return curlView.onTouchEvent(event);
    }

    @Override
    public final void onDoubleTap(MotionEvent event) {
        // Double taps are mapped to a page with getTouchInfoAt and handed to the presenter.
        presenter.handleDoubleTap(getTouchInfoAt((int) event.getX(), (int) event.getY()));
    }

        public final boolean isZoomEnabled() {
        return false;
    }

    @Override
    public final boolean isSideZoneEnabled() {
        return false;
    }

    @Override
    public final boolean isTtsActive() {
        return false;
    }

        public final boolean isSingleTapEnabled() {
        return true;
    }

    @Override
    public final SelectionEditorView.LayoutProvider getLayoutProvider() {
        return this;
    }

    @Override
    public final boolean isCurlActive() {
        // Curl counts as active whenever the page-animation preference is on, and the preference
        // is read on each call.
        return readAnimationPref();
    }

        public final long getAnimationDuration() {
        return 500;
    }

    private boolean readAnimationPref() {
        return preferences.isPageAnimationEnabled();
    }

    @Override
    public final void setEmptySpace(EmptySpaceView emptySpace2) {
        emptySpace = emptySpace2;
        // The new empty-space view starts with no bitmap, matching refreshBackground, which also
        // clears it.
        emptySpace2.setBitmap(null);
    }

    @Override
    public final PageTile getCurrentTile() {
        // Computes the tile once and caches it in pageSize. Its width is the column width (half
        // the view in double-page mode) minus the right padding, and its height is the view height
        // minus the top and bottom padding. For example, a 1000 by 800 double-page view with right
        // 26, top 6 and bottom 8 padding gives 474 by 786.
        PageTile tile;
        if (pageSize == null) {
            int width = isDoublePage() ? getViewWidth() / 2 : getViewWidth();
            int left = width - touchDispatcher.paddingRight;
            int topDispatchPadding = getViewHeight() - touchDispatcher.paddingTop;
            tile = new PageTile(left, topDispatchPadding - touchDispatcher.paddingBottom);
            pageSize = tile;
        } else {
            tile = pageSize;
        }
        return tile;
    }

    @Override
    public final PageTile getPageModelAt(int pageNum) {
        // Cropped documents use the presenter's cropped tile; otherwise the current tile is used,
        // whatever pageNum is.
        return presenter.isCropped() ? presenter.getCroppedTile() : getCurrentTile();
    }

    @Override
    public final boolean handleTap(int x, int y) {
        TouchInfo info = getTouchInfoAt(x, y);
        Bookmark2 page = info.pageModel;
        if (page != null && page.bitmap != null) {
            int edge = DimenUtils.dpToPx(64);
            if (((float) info.pageX) > ((float) page.bitmap.getWidth()) - edge && ((float) y) < edge) {
                presenter.getAnnotationPresenter().toggleBookmark(page);
                return true;
            }
        }
        return false;
    }

    @Override
    public final Bitmap getBitmap() {
        Bookmark2 page = presenter.requestPage(curlView.currentIndex);
        Bitmap pageBitmap2 = null;
        if (page == null) {
            return null;
        }
        Bitmap bitmap = page.bitmap;
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                return null;
            }
            pageBitmap2 = page.bitmap.copy(page.bitmap.getConfig(), true);
            new AnnotationDrawer(page, annotations, presenter.getBitmapHighlights(), presenter.getThemePresenter().getStyleSnapshot()).draw(new Canvas(pageBitmap2));
        }
        return pageBitmap2;
    }

    @Override
    public final void newEventComing() {
    }

    @Override
    public final void onNightModeChanged() {
        refreshBackground();
        invalidatePagesAndSetIndexTo(false, currentIndex);
    }

    @Override
    public final void onSizeChanged() {
        if (curlView != null) {
            curlView.onSizeChanged(curlView.getWidth(), curlView.getHeight(), curlView.getWidth(), curlView.getHeight());
        }
    }

    @Override
    public final void switchToBitmap(boolean useBitmap) {
        if (useBitmap) {
            Bitmap b = getBitmap();
            Bitmap bitmap = Bitmap.createBitmap(curlView.getWidth(), curlView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect renderRect = pageRect;
            BitmapUtils.drawRegion(canvas, b, renderRect.left, renderRect.top, null);
            Bitmap bgBitmap = loadBackBitmap();
            Rect srcRect = new Rect();
            Rect destRect = new Rect();
            if (bgBitmap != null) {
                srcRect.set(0, 0, renderRect.left, (bgBitmap.getHeight() / 2) - 1);
                destRect.set(0, 0, renderRect.left, (bgBitmap.getHeight() / 2) - 1);
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
                srcRect.set(0, (bgBitmap.getHeight() / 2) + 1, renderRect.left, bgBitmap.getHeight());
                destRect.set(0, bitmap.getHeight() - (bgBitmap.getHeight() / 2) + 1, renderRect.left, bitmap.getHeight());
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
                srcRect.set(bgBitmap.getWidth() - renderRect.right, 0, bgBitmap.getWidth(), (bgBitmap.getHeight() / 2) - 1);
                destRect.set(bitmap.getWidth() - renderRect.right, 0, bitmap.getWidth(), (bgBitmap.getHeight() / 2) - 1);
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
                srcRect.set(bgBitmap.getWidth() - renderRect.right, (bgBitmap.getHeight() / 2) + 1, bgBitmap.getWidth(), bgBitmap.getHeight());
                destRect.set(bitmap.getWidth() - renderRect.right, bitmap.getHeight() - (bgBitmap.getHeight() / 2) + 1, bitmap.getWidth(), bitmap.getHeight());
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
                srcRect.set(renderRect.left, 0, bgBitmap.getWidth() - renderRect.right, renderRect.top);
                destRect.set(renderRect.left, 0, bitmap.getWidth() - renderRect.right, renderRect.top);
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
                srcRect.set(0, (bgBitmap.getHeight() / 2) - 1, renderRect.left, (bgBitmap.getHeight() - (bgBitmap.getHeight() / 2)) + 1);
                destRect.set(0, (bgBitmap.getHeight() / 2) - 1, renderRect.left, (bitmap.getHeight() - (bgBitmap.getHeight() / 2)) + 1);
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
                srcRect.set(bgBitmap.getWidth() - renderRect.right, (bgBitmap.getHeight() / 2) - 1, bgBitmap.getWidth(), (bgBitmap.getHeight() - (bgBitmap.getHeight() / 2)) + 1);
                destRect.set(bitmap.getWidth() - renderRect.right, (bgBitmap.getHeight() / 2) - 1, bitmap.getWidth(), (bitmap.getHeight() - (bgBitmap.getHeight() / 2)) + 1);
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
                srcRect.set(renderRect.left, bgBitmap.getHeight() - renderRect.bottom, bgBitmap.getWidth() - renderRect.right, bgBitmap.getHeight());
                destRect.set(renderRect.left, bitmap.getHeight() - renderRect.bottom, bitmap.getWidth() - renderRect.right, bitmap.getHeight());
                BitmapUtils.drawRegion(canvas, bgBitmap, srcRect, destRect, null);
            }
            snapshotBitmap = bitmap;
            imageView.setImageBitmap(snapshotBitmap);
            ViewUtils.setVisible(imageView);
            ViewUtils.setGone(curlView);
            return;
        }
        // Switching back shows the curl view and recycles the snapshot, so switchToBitmap(true)
        // must have run first.
        ViewUtils.setVisible(curlView);
        ViewUtils.setGone(imageView);
        snapshotBitmap.recycle();
    }

    @Override
    public final void highlightScroll(int absoluteScrollY, PPoint sc) {
        sc.x = 0;
        sc.y = 0;
    }

    /**
     * Keeps the touch dispatcher locked during a curl and maintains the window of page states
     * after each turn.
     */
    private final class CurlPageListener implements CurlView.CurlListener {
        private CurlPageListener() {
        }

        @Override
        public final void onCurlStarted() {
            // Locked so that other touch handling stays off while the page curls.
            touchDispatcher.setLocked(true);
        }

        @Override
        public final void onPageTurnRequested() {
            callback.onPageMoved();
        }

        @Override
        public final void onCurlEnded(int newIndex) {
            // After a turn, the state of the page that has fallen behind the window is discarded
            // and the next one ahead is marked pending. In single-page mode, reaching 5 discards 3
            // and marks 7; in double-page mode it discards newIndex - 4 and marks newIndex + 3.
            currentIndex = newIndex;
            if (isDoublePage()) {
                pageStates.discardPage(newIndex - 4);
                pageStates.markPending(newIndex + 3);
            } else {
                pageStates.discardPage(newIndex - 2);
                pageStates.markPending(newIndex + 2);
            }
            touchDispatcher.setLocked(false);
            // The presenter notice, preloading and end callback run only once a presenter is set;
            // the dispatcher is unlocked either way.
            if (presenter != null) {
                presenter.onPageChanged(newIndex);
                preloadAdjacentPages();
                callback.onPageTurnEnded();
            }
        }
    }
}
