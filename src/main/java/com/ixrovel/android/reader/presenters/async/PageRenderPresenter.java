/*
 * Renders bitmap book pages on background tasks, and pushPageModel applies finished PageModels on
 * the host. requestPage serves valid models from pageModelCache; otherwise it starts a
 * PageRendererTask and a PageLinkLoaderTask for the index and records the render task in
 * renderTasks, under the presenter's monitor, until the task is pushed, removed or cancelled.
 * Per-page link areas live in a PageLinkInfoCache and are mapped into tile coordinates when a
 * touch is tested. Zoomed element images and link transforms also run on tasks while the caller
 * blocks: on zoomLock for zooms and on a latch with a two-second limit for links.
 */
package com.ixrovel.android.reader.presenters.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.util.SparseArray;

import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.hw.cookie.ebookreader.model.DisplayElement;
import com.hw.cookie.ebookreader.model.LinkInfo;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.model.PageLinkInfoCache;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.paging.KnownRangePageWindow;
import com.ixrovel.android.reader.paging.PageNavigator;
import com.ixrovel.android.reader.paging.PageWindow;
import com.ixrovel.android.reader.paging.SimplePageWindow;
import com.ixrovel.android.reader.presenters.CroppedPagePresenter;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.reader.presenters.PageTilePresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.utils.BitmapUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.pages.PageLinkInfo;
import com.ixrovel.pages.PageModel;
import com.ixrovel.util.PageRectUtils;
import com.ixrovel.util.RunnableUtils;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang.StringUtils;

public final class PageRenderPresenter extends BitmapReaderPresenter {
    /**
     * Link areas per page index, passed to each PageLinkInfoTask and read by getLinkInfoAt.
     */
    private PageLinkInfoCache pageCache;

    /**
     * Pending page render tasks keyed by page index. After construction every access is inside a
     * synchronized method or a synchronized (this) block. An entry's presence is what keeps
     * requestPage from starting a second task for the same page.
     */
    private SparseArray<PageRendererTask> renderTasks;
    /**
     * Monitor for the handoff between getScaledBitmap, which waits on it, and ZoomedBitmapTask,
     * which notifies it once its bitmap is set.
     */
    final Object zoomLock = new Object();

    /**
     * Builds every sub-presenter around this instance. The annotation presenter must exist before
     * the highlight presenter, because the highlight presenter receives it. The page separator
     * bitmap is decoded once from resources.
     */
    public PageRenderPresenter(LibraryComponent libraryComponent, ReaderView readerView, BookOpenCommand bookOpenCommand, ReaderPreferenceManager readerPreferenceManager, ReaderSDK readerSDK) {
        super(libraryComponent, readerView, bookOpenCommand, readerPreferenceManager, readerSDK);
        this.pageView = new PageView(readerView, this);
        this.annotationPresenter = new BitmapAnnotationPresenter(this);
        this.themePresenter = new BitmapThemePresenter(this, readerView.getReaderChrome().getContext());
        this.highlightPresenter = new BitmapHighlightPresenter(this, this.annotationPresenter);
        this.pageTilePresenter = new PageTilePresenter(this);
        this.searchPresenter = new BitmapSearchPresenter(this);
        this.downgradedSearchPresenter = new AsyncSearchPresenter(this);
        this.ttsPresenter = new AudioPresenter(readerView, this);
        this.cropPresenter = new CroppedPagePresenter(this);
        this.pageSeparator = BitmapFactory.decodeResource(BookariApplication.getInstance().getResources(), R.drawable.book_pages_separator);
        this.renderTasks = new SparseArray<>();
        this.pageCache = new PageLinkInfoCache();
    }

    @Override
    protected final boolean isBitmapValid(Bitmap bitmap) {
        // Only checks for null, so a recycled bitmap still passes, unlike in isPageValid.
        return bitmap != null;
    }

    @Override
    protected final synchronized boolean hasRenderTask(int i) {
        return this.renderTasks.indexOfKey(i) >= 0;
    }

    @Override
    public final synchronized PageModel requestPage(int index) {
        // Returns the cached model when isPageValid accepts it. Otherwise it returns null and,
        // unless a render task for this index is already pending, starts rendering it.
        PageModel pageModel = this.pageModelCache.get(index);
        if (isPageValid(pageModel)) {
            int pageIndex = pageModel.index;
        } else {
            if (!hasRenderTask(index)) {
                Logger.debug("###### requestPage(" + index + "), thread: " + Thread.currentThread().getName());
                PageModel windowPage = this.pageModelCache.get(index);
                if (isPageValid(windowPage)) {
                    Logger.debug("###### requestPage, already have a VALID pageModel");
                    pushPageModel(windowPage);
                } else {
                    Logger.debug("###### requestPage(" + index + ") CREATING RENDERING TASK");
                    PageRendererTask pageRendererTask = new PageRendererTask(this, index);
                    // Registering the task makes hasRenderTask true for later calls until
                    // pushPageModel, removeRenderTask or a cancel drops the entry. The handle
                    // returned by startRenderTask is kept on the task as pendingTask.
                    this.renderTasks.put(index, pageRendererTask);
                    pageRendererTask.pendingTask = startRenderTask("PageRendererTask page " + index, pageRendererTask);
                    // Link data for the same page is loaded by a separate task, apart from the
                    // bitmap render.
                    PageLinkLoaderTask linkInfoTask = new PageLinkLoaderTask(this, this.pageModelCache, this.pageCache, this, index);
                    startLinkTask("LinkInfoTask page " + index, linkInfoTask);
                }
            }
            pageModel = null;
        }
        return pageModel;
    }

    @Override
    public final synchronized void removeRenderTask(int i) {
        this.renderTasks.remove(i);
    }

    @Override
    public final void pushPageModel(final PageModel pageModel) {
        // A null model is ignored. The model is applied on the host first, and only then is its
        // renderTasks entry dropped. That drop holds the presenter's monitor because this runnable
        // is not inside a synchronized method. After it, requestPage may schedule the index again.
        if (pageModel != null) {
            runOnHost(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("MRA-734 >>>      pushPageModel for index: " + pageModel.index);
                    PageRenderPresenter.this.applyPageModel(pageModel);
                    synchronized (PageRenderPresenter.this) {
                        PageRenderPresenter.this.renderTasks.remove(pageModel.index);
                    }
                }
            });
        }
    }

    @Override
    protected final int getMaxPageCount() {
        // Returns 12 when DisplayUtils reports a tablet and 10 otherwise.
        return DisplayUtils.isTablet() ? 12 : 10;
    }

    /**
     * Returns the cached model as is, with no validity check and no render request, unlike
     * requestPage.
     */
    public final PageModel getPageModel(int index) {
        return this.pageModelCache.get(index);
    }

    @Override
    public final void resetPages() {
        super.resetPages();
        // Link data is cleared, and its count reset to 0, only when the page count is known. With
        // an unknown count the cached links survive the reset.
        if (!isPageCountUnknown()) {
            PageLinkInfoCache linkInfoCache = this.pageCache;
            linkInfoCache.linkInfos.clear();
            linkInfoCache.count = 0;
        }
        this.pageView.reset();
    }

    @Override
    public final synchronized void cancelAllPageRenders() {
        Logger.debug(">> cancelAllPageRenders");
        // Rendering is switched off on the engine while tasks are cancelled, then restored to its
        // value on entry, so a call made while disabled leaves it disabled. setPageRendersEnabled
        // takes lock while this method holds the presenter monitor, so the acquisition order is
        // monitor, then lock.
        boolean isPageRendersEnabled = this.pageRendersEnabled;
        Logger.debug(">> initiallyEnabled: " + isPageRendersEnabled);
        setPageRendersEnabled(false);
        Logger.debug(">> setPageRendersEnabled(false)");
        // Entries are visited by position with valueAt, and the map is cleared only after the
        // loop, so positions stay stable during iteration.
        for (int i = 0; i < this.renderTasks.size(); i++) {
            PageRendererTask valueAt = this.renderTasks.valueAt(i);
            Logger.debug(">> pageRendererTask: " + valueAt);
            if (valueAt != null) {
                Logger.debug(">> pageRendererTask.cancel");
                valueAt.cancel();
            }
        }
        Logger.debug(">> pendingPageRendererTasks.clear");
        this.renderTasks.clear();
        Logger.debug(">> pageTilePresenter.cancelAllPageRenders");
        // Tile render tasks are cleared too, before rendering is restored.
        this.pageTilePresenter.clearTasks();
        Logger.debug(">> setPageRendersEnabled");
        setPageRendersEnabled(isPageRendersEnabled);
        Logger.debug("<< cancelAllPageRenders");
    }

    /**
     * Cancels and forgets the pending render task for one page, if there is one. The tile task for
     * that index is cancelled whether or not a page task existed.
     */
    public final synchronized void releaseRenderTask(int i) {
        PageRendererTask pageRendererTask = this.renderTasks.get(i);
        if (pageRendererTask != null) {
            pageRendererTask.cancel();
            this.renderTasks.remove(i);
        }
        this.pageTilePresenter.cancelTask(i);
    }

    @Override
    public final void setPageRendersEnabled(boolean z) {
        // Guarded by lock rather than the presenter monitor. Once the presenter is closed, a call
        // changes neither the flag nor the engine.
        synchronized (this.lock) {
            if (!isClosed()) {
                this.pageRendersEnabled = z;
                getBitmapEngine().setRenderEnabled(z);
            }
        }
    }

    /**
     * Renders one display element enlarged into bitmap and then notifies zoomLock. getScaledBitmap
     * reads and clears bitmap after it wakes.
     */
    private final class ZoomedBitmapTask implements Runnable {
        Bitmap bitmap;
        private DisplayElement element;

        /**
         * The byte argument is ignored; this constructor only forwards to the element constructor.
         */
        ZoomedBitmapTask(DisplayElement displayElement, byte b) {
            this(displayElement);
        }

        private ZoomedBitmapTask(DisplayElement displayElement) {
            this.element = displayElement;
        }

        @Override
        public final void run() {
            PageTile pageTile = PageRenderPresenter.this.getCurrentTile();
            PRectangle pRectangle = this.element.bounds;
            // The zoom tile keeps the current tile's width and height but takes its position and
            // extent from the element's bounds.
            PageTile pageTile2 = new PageTile(pageTile.width, pageTile.height, pRectangle.x, pRectangle.y, pRectangle.getRight(), pRectangle.y + pRectangle.height);
            float area = pRectangle.width * pRectangle.height;
            float scale = 2.0f;
            // Scale starts at 2, so the rendered area is four times the element's area. Example: a
            // 400 x 300 element gives 480000. Against a 1000 x 240 image area (240000) the float
            // ratio is 0.5, so scale becomes 2 * sqrt(0.5) ≈ 1.414 and the output is about 566 x
            // 424, close to 240000 pixels.
            int scaledArea = (int) (area * 2.0f * 2.0f);
            int maxArea = PageRenderPresenter.this.imageWidth * PageRenderPresenter.this.imageHeight;
            // Keep the zoomed bitmap within the size of the rendering area
            if (scaledArea > maxArea) {
                scale = 2.0f * (float) Math.sqrt((float) maxArea / scaledArea);
            }
            Logger.debug("getScaledBitmapFromAsync, scale: " + scale);
            this.bitmap = PageRenderPresenter.this.getBitmapEngine().renderPageScaled(pageTile2, Float.valueOf(scale), PageRenderPresenter.this.themePresenter.getRenderMode());
            ThemePresenter themePresenter = PageRenderPresenter.this.themePresenter;
            CssPreferenceManager.getInstance();
            // Colors are inverted here only when the night-mode preference is on and invertColors
            // is set.
            if (CssPreferenceManager.isNightModeEnabled() && PageRenderPresenter.this.invertColors) {
                this.bitmap = BitmapUtils.invertColors(BookariApplication.getInstance(), this.bitmap);
            }
            Logger.debug("Zommed bitmap is ready, bitmap is: " + this.bitmap);
            // bitmap is assigned before notify, so the waiting caller sees it once it gets
            // zoomLock back.
            synchronized (PageRenderPresenter.this.zoomLock) {
                PageRenderPresenter.this.zoomLock.notify();
            }
        }
    }

    @Override
    protected final Bitmap getScaledBitmap(DisplayElement displayElement) {
        ZoomedBitmapTask zoomedBitmapTask = new ZoomedBitmapTask(displayElement, (byte) 0);
        Bitmap bitmap;
        synchronized (this.zoomLock) {
            if (zoomedBitmapTask.bitmap == null) {
                // The task is started while zoomLock is held. Its notify needs the same lock, so
                // it cannot run until this thread is inside wait() and has released the lock, and
                // the wake-up is not lost.
                startRenderTask("RenderZoomedImage", zoomedBitmapTask);
                // Blocks until the render task has produced the zoomed bitmap
                try {
                    this.zoomLock.wait();
                } catch (InterruptedException e) {
                    Logger.debug("getScaledBitmapFromAsync received InterruptedException");
                }
                bitmap = zoomedBitmapTask.bitmap;
                // Clearing the field after reading leaves the task holding no reference to the
                // returned bitmap.
                zoomedBitmapTask.bitmap = null;
                Logger.debug("getScaledBitmapFromAsync has received Zommed bitmap : " + bitmap);
            } else {
                bitmap = null;
            }
        }
        Logger.debug("getScaledBitmapFromAsync returns Zommed bitmap: " + bitmap);
        return bitmap;
    }

    @Override
    public final boolean isRenderingEnabled() {
        // Reads the flag without taking lock, although setPageRendersEnabled writes it under lock.
        return this.pageRendersEnabled;
    }

    @Override
    public final boolean isZoomEnabled() {
        return getPageLayout().isZoomEnabled();
    }

    @Override
    public final boolean isPageValid(PageModel pageModel) {
        // A page is valid when the model exists and its bitmap is present and not recycled. A
        // recycled bitmap makes requestPage treat the page as missing and render it again.
        return (pageModel == null || pageModel.bitmap == null || pageModel.bitmap.isRecycled()) ? false : true;
    }

    /**
     * Text, font and spacing settings are no-ops for this presenter; the three overrides do
     * nothing.
     */
    @Override
    public final void applyTextSettings() {
    }

    @Override
    public final void applyFontSettings() {
    }

    @Override
    public final void applySpacingSettings() {
    }

    @Override
    protected final void gotoLocationFromAsync(String str, boolean z) {
        // Needs an initialized presenter and a book reader; otherwise it only logs a warning.
        if (this.initialized && ((BitmapBookReader) getBookReader()) != null) {
            this.pageView.stopAnimations();
            prepareNavigation();
            // The current page is checked first. In two-page mode, if that misses, the page before
            // it is prepared and checked too. Example: with currentPage 7, page 7 is tested, then
            // page 6 if isPageValid(6) holds.
            boolean visible = ((BitmapBookReader) getBookReader()).isPositionOnPage(str);
            Logger.debug("isLocationVisible, right: " + visible);
            if (!visible && this.twoPageMode) {
                int leftPage = this.layout.currentPage - 1;
                if (isPageValid(leftPage)) {
                    preparePage(leftPage);
                    visible = ((BitmapBookReader) getBookReader()).isPositionOnPage(str);
                    Logger.debug("isLocationVisible, left: " + visible);
                }
            }
            // A location already on screen needs no jump; onPageChanged fires on the host only
            // when z is true.
            if (visible) {
                runOnHost(() -> {
                    if (z) {
                        this.readerView.onPageChanged();
                    }
                });
            } else if (android.util.Patterns.WEB_URL.matcher(str).matches()) {
                openLink((TouchInfo) null, str);
            } else {
                beforeGotoLocation();
                PageNavigator pageNavigator = getPageNavigator();
                Logger.debug("gotoLocation: " + str);
                boolean found = pageNavigator.bookReader.gotoLocation(str);
                Logger.debug("gotoLocation[" + str + "]: " + found);
                // An empty location still refreshes even when gotoLocation reports failure. Any
                // other unknown location gets no refresh and is only logged.
                if (found || StringUtils.isEmpty(str)) {
                    refreshAfterJump(z);
                } else {
                    Logger.warn("gotoLocation, unknown location: " + str);
                }
            }
        } else {
            StringBuilder sb = new StringBuilder("gotoLocationFromAsync(");
            sb.append(str);
            sb.append(") aborted: ");
            sb.append("no BookReader");
            sb.append(" or presenter not initialized");
            Logger.warn(sb.toString());
        }
    }

    @Override
    protected final void setImageSizeFromAsync() {
        // The image size is one column's width minus the left and right margins, by the view
        // height minus the top and bottom margins. Example: a 1200 x 900 view with 2 columns and
        // margins of 20 on every side gives 560 x 860.
        int columnCount = getPageLayout().getColumnCount();
        int columnWidth = getPageLayout().getViewWidth() / columnCount;
        int layoutHeight = getPageLayout().getViewHeight();
        android.graphics.Rect margins = getPageLayout().getMargins();
        int width = columnWidth - (margins.left + margins.right);
        int height = layoutHeight - margins.top - margins.bottom;
        long currentTimeMillis = System.currentTimeMillis();
        // Wait until the layout has been measured
        while (width == 0 || height == 0) {
            // Polls every 5 ms with no upper limit, so the calling thread stays blocked until
            // neither value is zero. Margins are read once before the loop, and a negative result
            // ends the loop just like a positive one.
            try {
                Thread.sleep(5L);
            } catch (Exception e) {
                Logger.debugWithError("" + e.getMessage(), e);
            }
            width = getPageLayout().getViewWidth() / columnCount - (margins.left + margins.right);
            height = getPageLayout().getViewHeight() - margins.top - margins.bottom;
        }
        long waited = System.currentTimeMillis() - currentTimeMillis;
        if (waited > 1L) {
            Logger.debug("Waited " + waited + "ms to have the correct size...");
        }
        Logger.debug("MRA-789 >>> setImageSizeFromAsync: " + width + " x " + height);
        // The new size is stored before onImageSizeChanged runs.
        this.imageWidth = width;
        this.imageHeight = height;
        super.onImageSizeChanged();
    }

    /**
     * Casts the base book reader; a reader of any other type makes this throw ClassCastException.
     */
    public final BitmapBookReader getBitmapEngine() {
        return (BitmapBookReader) super.getBookReader();
    }

    public final BitmapHighlightPresenter getBitmapHighlightPresenter() {
        return (BitmapHighlightPresenter) this.highlightPresenter;
    }

    @Override
    protected final Bitmap renderBitmap(PageTile pageTile) {
        // The tile is rendered in the theme's render mode. Colors are inverted when night mode is
        // forced, or when the night-mode preference is on and invertColors is set. Page listeners
        // are notified after every render.
        Bitmap bitmap = getBitmapEngine().renderPage(pageTile, this.themePresenter.getRenderMode());
        if (!this.themePresenter.isNightModeForced()) {
            ThemePresenter themePresenter = this.themePresenter;
            CssPreferenceManager.getInstance();
            if (CssPreferenceManager.isNightModeEnabled() && this.invertColors) {
                bitmap = BitmapUtils.invertColors(BookariApplication.getInstance(), bitmap);
            }
        } else {
            bitmap = BitmapUtils.invertColors(BookariApplication.getInstance(), bitmap);
        }
        this.layout.notifyPageListeners();
        return bitmap;
    }

    @Override
    protected final void resetRenderState() {
        // Unlike resetOnLayout, this also has the crop presenter ensure page sizes before the
        // pages are reset.
        this.cropPresenter.ensurePageSizes();
        resetPages();
    }

    @Override
    protected final void resetOnLayout() {
        resetPages();
    }

    @Override
    protected final void preparePages() {
        // Each cached model is reset and then reported to the annotation presenter, one model at a
        // time.
        for (PageModel next : this.pageModelCache.values()) {
            resetPage(next);
            this.annotationPresenter.onPageModelChanged(next);
        }
    }

    @Override
    public final PageWindow createPageWindow() {
        // An unknown page count gets a SimplePageWindow; a known count gets a
        // KnownRangePageWindow.
        if (isPageCountUnknown()) {
            return new SimplePageWindow(this, this.layout);
        }
        return new KnownRangePageWindow(this, this.layout);
    }

    @Override
    protected final void loadDisplayElementsIntoPageModelIfNeeded(final TouchInfo touchInfo, final Runnable runnable) {
        // An invalid touch returns without running the continuation at all.
        if (!isTouchInfoValid(touchInfo)) {
            Logger.debug("loadDisplayElementsIntoPageModelIfNeeded returning since touchInfo not VALID !");
            return;
        }
        List<DisplayElement> displayElements = touchInfo.pageModel.getDisplayElements();
        // Missing or empty display elements are loaded on a task: the page is prepared, the
        // visible images for the touched tile are stored on the model, and the continuation then
        // runs on the host. When elements are already present, the continuation runs at once on
        // the calling thread.
        if (displayElements == null || displayElements.isEmpty()) {
            startTask("LoadDisplayElementsTask", new Runnable() {
                @Override
                public void run() {
                    PageRenderPresenter.this.preparePage(touchInfo.pageModel.index);
                    touchInfo.pageModel.displayElements = PageRenderPresenter.this.getBitmapEngine().getVisibleImages(touchInfo.tile);
                    Logger.debug("loadDisplayElementsIntoPageModelIfNeeded, displayElements now loaded: " + touchInfo.pageModel.getDisplayElements().size());
                    PageRenderPresenter.this.runOnHost(runnable);
                }
            });
        } else {
            Logger.debug("loadDisplayElementsIntoPageModelIfNeeded executing continuation immediately since displayElements already loaded: " + touchInfo.pageModel.getDisplayElements().size());
            RunnableUtils.run(runnable);
        }
    }

    @Override
    public final HighlightPresenter getHighlightPresenter() {
        return (BitmapHighlightPresenter) this.highlightPresenter;
    }

    @Override
    @Nullable
    protected final LinkInfo getLinkInfoAt(TouchInfo touchInfo) {
        // Link data is looked up by the touched page's index. With no cached entry, or no link
        // under the touch point, the result is null. Otherwise the first link in list order whose
        // rectangles contain the point, as LinkInfo.contains judges it, is returned.
        PageLinkInfo pageLinkInfo = this.pageCache.get(Integer.valueOf(touchInfo.pageModel.index));
        if (pageLinkInfo != null) {
            PageLinkInfo transformLinkInfos = transformLinkInfos(pageLinkInfo, touchInfo.tile);
            ArrayList<LinkInfo> arrayList = new ArrayList<>(transformLinkInfos.getLinkInfos());
            PPoint pPoint = new PPoint(touchInfo.x, touchInfo.y);
            for (LinkInfo next : arrayList) {
                if (LinkInfo.contains(pPoint, next.rectangles, 4)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Builds a copy of the page's links with every rectangle mapped through
     * PageRectUtils.transform against the tile bounds. The mapping runs on a task while this
     * thread waits on a one-count latch.
     */
    private PageLinkInfo transformLinkInfos(final PageLinkInfo pageLinkInfo, final PageTile pageTile) {
        final PageLinkInfo pageLinkInfo2 = new PageLinkInfo(pageLinkInfo.pageIndex, pageLinkInfo.linkCount);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        startTask("TouchedLinkInfoTask, getLinkInfos", new Runnable() {
            @Override
            public void run() {
                ArrayList arrayList = new ArrayList(pageLinkInfo.linkCount);
                for (LinkInfo linkInfo : pageLinkInfo.getLinkInfos()) {
                    List<PRectangle> arrayList2 = PageRectUtils.transform(linkInfo.rectangles, pageTile.getBounds());
                    arrayList.add(new LinkInfo(linkInfo.target, arrayList2));
                }
                pageLinkInfo2.setLinkInfos(arrayList);
                countDownLatch.countDown();
            }
        });
        try {
            // The wait is capped at two seconds and its result is ignored. On timeout or
            // interruption, the copy is returned before the task has set its link list.
            countDownLatch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.error("await interrupted", e);
        }
        return pageLinkInfo2;
    }
}
