/*
 * Drives a reading session for engines that render pages as bitmaps. The one engine is moved to a
 * page on the task queue, the subclass renders it, annotations are laid on it, and the page goes
 * to the page view on the host. A layout change sets the view size, resets the subclass state,
 * then reads the image size on a task; only after onImageSizeChanged sets ready may page views ask
 * for pages. Jumps, links, double taps and zoom regions all run as named tasks, and their results
 * come back through runOnHost. The PageNavigator made at construction is filled in with the
 * engine, page count and page window once the book opens.
 */
package com.ixrovel.android.reader.presenters.async;

import android.graphics.Bitmap;

import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.hw.cookie.ebookreader.model.DisplayElement;
import com.hw.cookie.ebookreader.model.LinkInfo;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.actions.CancellableTask;
import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.paging.PageNavigator;
import com.ixrovel.android.reader.presenters.PageTilePresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.views.BookReaderView;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.reader.views.zoomable.ZoomRegionListener;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.pages.PageModel;

import logging.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The reading session of the engines that draw pages as bitmaps (PDF, Adobe): pages are rendered
 * on the task queue by moving the one engine to them and back, then pushed to the page view on the
 * host. The subclass renders; this class drives the moves, the page window and the touches.
 */
public abstract class BitmapReaderPresenter extends ReaderPresenter {
    /** The page view's state seen from the session. */
    protected PageView pageView;
    /** The page parts rendered at a zoom (zoomable view). */
    protected PageTilePresenter pageTilePresenter;
    /** Drawn between the two pages of a spread. */
    protected Bitmap pageSeparator;
    /** False while the page renders are held back (during a cancel). */
    protected volatile boolean pageRendersEnabled = true;
    /** The size a page is rendered at: a column of the page view less its margins. */
    protected int imageWidth;
    /**
     * Together with imageWidth, set on the task queue by setImageSizeFromAsync. Both are given to
     * the engine in onImageSizeChanged and give the size of the fallback tile in getCurrentTile.
     */
    protected int imageHeight;
    /** Night mode inverts the rendered pages' colours. */
    protected boolean invertColors = true;
    /** Two pages side by side. */
    protected boolean twoPageMode;
    /** True once the page size is known: the page views may ask for pages. */
    public volatile boolean ready;

    protected BitmapReaderPresenter(LibraryComponent library, ReaderView readerView, BookOpenCommand openCommand,
                                    ReaderPreferenceManager preferences, ReaderSDK readerSdk) {
        super(library, readerView, openCommand, preferences, readerSdk);
        // The navigator gets only the session and view here; onBookOpened fills in its engine,
        // page count and page window.
        this.layout = new PageNavigator(this, readerView);
    }

    // ---- what the engine family does

    protected abstract boolean isBitmapValid(Bitmap bitmap);

    protected abstract boolean hasRenderTask(int index);

    public abstract void cancelAllPageRenders();

    public abstract void setPageRendersEnabled(boolean enabled);

    /** The display element rendered at a zoom; waits for the render. */
    protected abstract Bitmap getScaledBitmap(DisplayElement element);

    public abstract boolean isRenderingEnabled();

    public abstract boolean isZoomEnabled();

    public abstract void applyTextSettings();

    public abstract void applyFontSettings();

    public abstract void applySpacingSettings();

    /** Moves to a location, on the task queue; notify: tell the view the location was reached. */
    protected abstract void gotoLocationFromAsync(String location, boolean notify);

    /** Reads the page view's size (waiting for its layout), on the task queue. */
    protected abstract void setImageSizeFromAsync();

    /** Renders the page the engine is on. */
    protected abstract Bitmap renderBitmap(PageTile tile);

    /** After a change of the page sizes (crop). */
    protected abstract void resetRenderState();

    /** After a change of the page view's layout. */
    protected abstract void resetOnLayout();

    /** Lays the annotations on the pages held again. */
    protected abstract void preparePages();

    protected abstract void loadDisplayElementsIntoPageModelIfNeeded(TouchInfo touchInfo, Runnable then);

    protected abstract LinkInfo getLinkInfoAt(TouchInfo touchInfo);

    // ---- rendering

    public final BitmapBookReader getBitmapReader() {
        return (BitmapBookReader) engine;
    }

    public final CancellableTask startRenderTask(String name, Runnable task) {
        return startTask(name, task);
    }

    public final CancellableTask startLinkTask(String name, Runnable task) {
        // Link work goes through queueTask, while page renders and this class's other work go
        // through startTask.
        return queueTask(name, task);
    }

    /** The tile a whole page is rendered with: the page view's page. */
    public final PageTile getCurrentTile() {
        PageTile tile = readerView.getPageView().getCurrentTile();
        // Before the page view has a tile, one of the rendered image size is made, so this never
        // returns null.
        return tile != null ? tile : new PageTile(imageWidth, imageHeight);
    }

    /** The page shown by the page view. */
    public final int viewPageIndex() {
        return readerView.getPageView().getCurrentPageIndex();
    }

    /** The pages worth rendering: those the page window keeps around the page shown. */
    public final Set<Integer> usefulPages() {
        Set<Integer> pages = new HashSet<>();
        // The window is centred on the shown page. A count of 5 gives half = 2, so shown page 10
        // yields 8 to 12. A count of 4 also gives 2 on each side, so five pages.
        int half = getMaxPageCount() / 2;
        for (int i = viewPageIndex() - half; i <= viewPageIndex() + half; i++) {
            pages.add(i);
        }
        return pages;
    }

    /** Renders the page the engine is on and pushes it to the view; runs on the task queue. */
    public final void renderCurrentPage() {
        // The index is 0-based, so pageNumber adds one, and progress uses the same count. Index 4
        // of 10 pages gives 100 * 5 / 10 = 50. With no page count yet, progress is 0 rather than a
        // division by zero.
        final int index = getCurrentInnerPage();
        PageModel page = new PageModel(index);
        page.pageNumber = index + 1;
        page.position = engine.getPageStartPosition();
        // A cropped page is rendered without its margins (as the curl view shows it).
        page.pageTile = isCropped() ? cropPresenter.getPageTile(index) : getCurrentTile();
        page.progress = getPageCount() > 0 ? 100f * (index + 1) / getPageCount() : 0f;
        page.bitmap = renderBitmap(page.pageTile);
        // An invalid render is not pushed. Instead, the render-task entry for that index is
        // removed on the host.
        if (isBitmapValid(page.bitmap)) {
            // The annotations are laid on the page here: their boxes are read by moving the engine.
            annotationPresenter.onPageModelChanged(page);
            pushPageModel(page);
        } else {
            runOnHost(() -> removeRenderTask(index));
        }
    }

    public abstract void removeRenderTask(int index);

    /** Keeps a rendered page and hands it to the page view; on the host. */
    protected final void applyPageModel(PageModel page) {
        pageModelCache.put(page);
        readerView.getPageView().addPageModel(page);
    }

    /** Takes the annotations off a page before they are laid on it again. */
    protected final void resetPage(PageModel page) {
        page.getAnnotations().clear();
    }

    /** PDF files give their page count at once; a reflowed book learns it while paging. */
    public final boolean isPageCountUnknown() {
        // A null engine counts as unknown, as does a total of zero or less.
        return engine == null || engine.getTotalPages() <= 0;
    }

    // ---- layout

    /** The page view, whose size and columns the pages are rendered for. */
    protected final com.ixrovel.android.reader.views.PageView getPageLayout() {
        return readerView.getPageView();
    }

    /** The page view was laid out (or again): the pages are sized and rendered anew. */
    public final void onLayoutChanged() {
        // The pages are fitted to the view's size (the crop tiles): the size it has now, which it may
        // not have had yet when the book was shown.
        setViewSize(getPageLayout().getViewWidth(), getPageLayout().getViewHeight());
        // The order matters. The view size is set, then the subclass drops its layout state, and
        // only then is the image size read on the task queue, ending in onImageSizeChanged.
        resetOnLayout();
        startTask("SetImageSizeTask", this::setImageSizeFromAsync);
    }

    /** Called on the task queue once imageWidth/imageHeight are known. */
    protected final void onImageSizeChanged() {
        if (engine != null) {
            // The engine gets the new render size before the render state is reset, and ready is
            // set last. A page asked for after ready is therefore rendered at this size.
            engine.setDisplayAttributes(imageWidth, imageHeight, 32);
        }
        resetRenderState();
        ready = true;
        runOnHost(() -> readerView.showConnectionErrorToast());
    }

    @Override
    protected void onBookOpened() {
        // The base class opens the book first; the navigator is then filled from the engine. Its
        // page count is read without a null check, so the engine must be set by this point.
        super.onBookOpened();
        layout.bookReader = engine;
        layout.pageCount = engine.getTotalPages();
        layout.pageWindow = getPageWindow();
        // The page view is chosen before the view is wired to the open book (both on the host, in that order).
        final boolean curl = preferences.isPageAnimationEnabled();
        runOnHost(() -> ((BookReaderView) readerView).setCurlEnabled(curl));
    }

    // ---- navigation

    /** The page view shows another page: it becomes the current one and its neighbours are kept. */
    public final void onPageChanged(int index) {
        layout.currentPage = index;
        // The navigator's current page is updated before the window preloads the neighbours of the
        // same index.
        getPageWindow().preloadAround(index);
        readerView.invalidateMenu();
    }

    @Override
    public final void gotoLocation(final String location) {
        // Always passes notify as true, so the view is told the location was reached.
        startTask("GotoLocationTask", () -> gotoLocationFromAsync(location, true));
    }

    /** Stops the renders of the pages being left. */
    protected final void prepareNavigation() {
        cancelAllPageRenders();
    }

    /** Remembers where the reader was, for the way back. */
    protected final void beforeGotoLocation() {
        String location = getCurrentLocation();
        // With no current location there is nothing to push, and the history stays as it is.
        if (location != null) {
            getHistory().push(location);
        }
    }

    /** After a jump on the task queue: the pages held are stale; the view shows the page reached. */
    protected final void refreshAfterJump(boolean notify) {
        // The current page is read from the engine before the held pages are reset. notify only
        // decides whether the view is refreshed.
        layout.currentPage = getCurrentInnerPage();
        resetPages();
        if (notify) {
            refreshAfterJump();
        }
    }

    /** Follows a link: an address opens in the browser, a location of the book is gone to. */
    public final void openLink(TouchInfo touchInfo, final String target) {
        // Only a target matching Android's web address pattern goes to readerView.openUrl.
        // Anything else is taken as a location in the book and gone to on the task queue.
        if (android.util.Patterns.WEB_URL.matcher(target).matches()) {
            runOnHost(() -> readerView.openUrl(target));
        } else {
            gotoLocation(target);
        }
    }

    // ---- touches

    protected final boolean isTouchInfoValid(TouchInfo touchInfo) {
        return touchInfo != null && touchInfo.pageModel != null && touchInfo.tile != null;
    }

    /** A tap on a link of the page follows it. */
    @Override
    public final boolean handleTouch(TouchInfo touchInfo) {
        // A touch without a page model or tile can't be matched to a link, and false means the
        // touch was not used.
        if (!isTouchInfoValid(touchInfo)) {
            return false;
        }
        LinkInfo link = getLinkInfoAt(touchInfo);
        if (link == null) {
            return false;
        }
        openLink(touchInfo, link.target);
        return true;
    }

    /** A double tap on an image of the page shows it enlarged. */
    public final void handleDoubleTap(final TouchInfo touchInfo) {
        // The page's display elements may need loading first, so the search runs in the callback.
        // A page that still has no elements ends the search there.
        loadDisplayElementsIntoPageModelIfNeeded(touchInfo, () -> {
            PageModel page = touchInfo.pageModel;
            if (page.getDisplayElements() == null) {
                return;
            }
            for (final DisplayElement element : page.getDisplayElements()) {
                // The first element whose bounds contain the page point wins. Its enlarged render
                // runs as a separate task, since getScaledBitmap waits for the render.
                if (element.bounds.containsPoint(touchInfo.pageX, touchInfo.pageY)) {
                    startTask("ZoomImageTask", () -> showImage(getScaledBitmap(element)));
                    return;
                }
            }
        });
    }

    private void showImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // One fixed file in the cache directory is overwritten on each zoom. If writing fails, the
        // error is logged and the view is not told. PNG is lossless, so the quality of 100 has no
        // effect.
        final File file = new File(getActivity().getCacheDir(), "zoomed_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            Logger.error("Could not keep the zoomed image", e);
            return;
        }
        runOnHost(() -> readerView.showImage(file.getAbsolutePath()));
    }

    /** The text block under a point of a page (the zoomable view zooms onto it), told on the host. */
    public final void requestZoomRegion(final int pageIndex, final PageTile tile, final int x, final int y,
                                        final ZoomRegionListener listener) {
        startTask("ZoomRegionTask", () -> {
            // getBlockBounds takes no page index, so the engine is moved to the page before the
            // bounds are read.
            preparePage(pageIndex);
            final PRectangle block = getBitmapReader().getBlockBounds(tile, x, y);
            runOnHost(() -> listener.setZoomRegion(block));
        });
    }

    /** The engine lays the highlights out itself (Adobe): their boxes come as page fractions. */
    public final boolean isBitmapRendering() {
        // Only the RMSDK engine answers true.
        return readerSdk == ReaderSDK.RMSDK;
    }

    /** Boxes of a reflowed page are read without its margin (one font size): they are moved by it. */
    public final boolean needsBoxOffset() {
        return reflowMode;
    }

    // ---- pages as the views see them

    public final PageTilePresenter getPageTiles() {
        return pageTilePresenter;
    }

    /** The highlights of the bitmap pages (their boxes, read from the engine). */
    public final BitmapHighlightPresenter getBitmapHighlights() {
        // The cast holds only when this session's highlight presenter is a
        // BitmapHighlightPresenter; otherwise it throws ClassCastException.
        return (BitmapHighlightPresenter) highlightPresenter;
    }

    public final PageView getPageView() {
        return pageView;
    }

    /** True when the pages are shown without their cropped margins. */
    public final boolean isCropped() {
        // The margins are four widths, no rectangle: any of them set crops.
        return cropPresenter != null && !new android.graphics.RectF().equals(cropPresenter.cropMargins);
    }

    /** The cropped tile of the current page. */
    public final PageTile getCroppedTile() {
        // Uses getCurrentPageIndex rather than the page view's index. Unlike isCropped, it does
        // not check cropPresenter for null, so cropPresenter must be set.
        return cropPresenter.getPageTile(getCurrentPageIndex());
    }
}
