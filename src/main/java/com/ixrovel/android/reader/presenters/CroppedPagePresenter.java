/*
 * Computes page tiles for fixed-layout books, applying crop margins given as fractions of the page
 * size. Tiles are cached per page index. ensurePageSizes fills the per-page natural and
 * marked-area sizes in a window around the current page. getPageTile and requestFullPage read
 * those arrays, so ensurePageSizes must run first. applyCrop empties the cache and relays the
 * pages in a background task, and the cropInProgress flag keeps crops from overlapping. Reflowable
 * books only use setGlobalMargin.
 */
package com.ixrovel.android.reader.presenters;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SparseArray;

import com.hw.cookie.ebookreader.engine.adobe.AdobeTileFactory;
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.presenters.model.FullPageResult;
import logging.core.Logger;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class CroppedPagePresenter extends BasePresenter {
    /**
     * Keyed by 0-based page index and guarded by synchronizing on the cache itself. It is emptied
     * whenever the crop changes.
     */
    final SparseArray<PageTile> tileCache;

    /**
     * When set, tiles cover each page's marked area instead of the cropped page.
     */
    public boolean fullPageMode;

    /**
     * Both arrays are indexed by 0-based page index and allocated together on the first
     * ensurePageSizes call. Entries stay null until their page falls inside a filled window.
     */
    PRectangle[] pageNaturalSizes;
    PRectangle[] fullPageSizes;

    // the current margins for page cropping (for all pages)
    public RectF cropMargins;
    /**
     * Margins used only by getPageTileWithMargins, separate from the crop margins.
     */
    public RectF tileMargins;

    private PRectangle defaultPageSize;

    /**
     * Volatile because it is set on the calling thread and cleared by the crop task.
     */
    volatile boolean cropInProgress;

    public CroppedPagePresenter(ReaderPresenter presenter) {
        super(presenter);
        this.tileCache = new SparseArray<PageTile>(presenter.getPageCount());
        this.cropMargins = new RectF();
        this.tileMargins = new RectF();
    }

    public final void setCropMargins(float left, float top, float right, float bottom) {
        cropMargins.set(left, top, right, bottom);
    }

    public final void updateCropMargins(float left, float top, float right, float bottom) {
        setCropMargins(left, top, right, bottom);
        applyCrop();
    }

    /* clears the cached tiles and lays out the pages again with the current margins */
    public final void applyCrop() {
        // A call made during a running crop returns without clearing or scheduling. New margins
        // set by updateCropMargins are only used if the running task has not read them yet.
        if (cropInProgress) {
            return;
        }
        synchronized (tileCache) {
            tileCache.clear();
        }
        cropInProgress = true;
        presenter.invalidatePages();
        this.startTask("ApplyCropTask", new Runnable() {
            @Override
            public void run() {
                synchronized (tileCache) {
                    // Cleared again inside the task, because pages may request and cache tiles
                    // between invalidatePages and the task start.
                    tileCache.clear();
                }
                presenter.updateLayout(true);
                presenter.refreshPageViews();
                cropInProgress = false;
            }

        });
    }

    public final void setGlobalMargin(final float globalMargin) {
        if (this.presenter.isFixedLayout())
            return;
        // Scales the fraction to a CSS value. For example, 0.05 becomes 5.0, and reflowMargins
        // receives 5. A zero or negative margin does nothing.
        final float cssMargin = 100 * globalMargin;
        Logger.debug("//////////////setCSSMargin   " + cssMargin);
        Logger.debug("//////////////globalMargin   " + globalMargin);
        if (cssMargin > 0) {
            this.startTask("ReflowPdfMarginsTask", new Runnable() {
                @Override
                public void run() {
                    presenter.reflowMargins((int) cssMargin);
                }
            });
        }
    }

    public final void ensurePageSizes() {
        if (!presenter.isFixedLayout()) {
            return;
        }
        int count = presenter.getPageCount();
        if (pageNaturalSizes == null) {
            pageNaturalSizes = new PRectangle[count];
            fullPageSizes = new PRectangle[count];
        }

        // The reader gives its current page 1-based, as gotoPage takes it.
        int pageNumber = (int) ((BitmapBookReader) getBookReader()).getCurrentPageNumber();
        // Covers at most ten pages on each side of the current one, clamped to the book. On page 3
        // of 50 that is pages 1 to 13.
        int from = Math.max(1, pageNumber - 10);
        int to = Math.min(count, pageNumber + 10);

        boolean shouldCache = false;
        for (int page = from; page <= to; page++) {
            int pageIndex = page - 1;
            // Only pages missing a size are visited. The marked area is fetched only in full-page
            // mode.
            boolean shouldCachePageSize = pageNaturalSizes[pageIndex] == null;
            boolean shouldCacheFullPageSize = fullPageMode && fullPageSizes[pageIndex] == null;
            if (shouldCachePageSize || shouldCacheFullPageSize) {
                ((BitmapBookReader) getBookReader()).gotoPage((double) page);
                if (shouldCachePageSize) {
                    PRectangle pageSize = ((BitmapBookReader) getBookReader()).getPageSize(pageIndex);
                    pageNaturalSizes[pageIndex] = pageSize;
                    // Page 1 is skipped as the default size unless the book has at most two pages.
                    if (defaultPageSize == null && (page != 1 || count <= 2)) {
                        defaultPageSize = pageSize;
                    }
                }
                if (shouldCacheFullPageSize) {
                    fullPageSizes[pageIndex] = ((BitmapBookReader) getBookReader()).getMarkedArea();
                }
                shouldCache = true;
            }
        }
        // The reader is returned to its page only if the loop moved it.
        if (shouldCache) {
            // reset position
            ((BitmapBookReader) getBookReader()).gotoPage((double) pageNumber);
        }
    }

    /**
     * Renders the current page at the requested tile size in a background task. It pairs the
     * render with the page's natural size and its marked area, which is fetched lazily. The
     * returned Future yields the result.
     */
    public final Future<FullPageResult> requestFullPage(final int tileWidth, final int tileHeight) {
        FutureTask<FullPageResult> task = new FutureTask<FullPageResult>(
                () -> {
                    presenter.ensureRendered();
                    PageTile tile = AdobeTileFactory.createTile(((BitmapBookReader) getBookReader()).getPageSize(presenter.getCurrentPageIndex()),
                            tileWidth, tileHeight);
                    Bitmap bitmap = ((BitmapBookReader) getBookReader()).renderPage(tile,
                            presenter.getSettings().getRenderParameters());

                    int currentPageIndex = presenter.getCurrentPageIndex();
                    PRectangle pageSize = pageNaturalSizes[currentPageIndex];

                    int pageSizeIndex = presenter.getCurrentPageIndex();
                    if (fullPageSizes[pageSizeIndex] == null) {
                        fullPageSizes[pageSizeIndex] = ((BitmapBookReader) getBookReader()).getMarkedArea();
                    }
                    PRectangle fullPageSize = fullPageSizes[pageSizeIndex];

                    return new FullPageResult(bitmap, pageSize, fullPageSize, fullPageMode);
                });

        this.startTask("FullPageTask", task);

        return task;
    }

    public final PageTile getPageTile(int pageIndex) {
        PageTile tile;
        // An invalid index yields a 1x1 tile, and missing size data yields the presenter's blank
        // tile. Neither is cached.
        if (!presenter.isPageValid(pageIndex) || pageIndex < 0) {
            Logger.warn("Trying to get a page tile for invalid page number " + pageIndex);
            tile = new PageTile(1, 1);
        } else {
            if (pageNaturalSizes == null || defaultPageSize == null) {
                Logger.warn("Missing page sizes" + pageIndex + "...");

                tile = presenter.getBlankTile();
            } else {
                synchronized (tileCache) {
                    tile = tileCache.get(pageIndex);
                }
                // retrieve the tile from cache
                if (tile != null) {
                    return tile;
                }
                PRectangle pageSize = pageNaturalSizes[pageIndex];
                // A page outside every filled window falls back to the default size.
                if (pageSize == null) {
                    Logger.warn("No natural size for " + pageIndex + ", using default one");
                    pageSize = defaultPageSize;
                }

                boolean useCache = true;
                if (fullPageMode && fullPageSizes[pageIndex] != null) {
                    tile = AdobeTileFactory.createTileForArea(pageSize, presenter.screenWidth,
                            presenter.screenHeight,
                            fullPageSizes[pageIndex]);
                } else {
                    // In full-page mode without a known marked area the tile is not cached, so
                    // once the area is known a later call uses it.
                    useCache = !fullPageMode;
                    int marginLeft = 1 + (int) (pageSize.width * cropMargins.left);
                    int marginTop = (int) (pageSize.height * cropMargins.top);
                    float mleft = cropMargins.left + cropMargins.right;
                    float mtop = cropMargins.top + cropMargins.bottom;
                    int width = (int) ((1 - mleft) * pageSize.width);
                    int height = (int) ((1 - mtop) * pageSize.height);
                    PRectangle pageSizeWithMargins = new PRectangle(marginLeft, marginTop, width,
                            height);
                    tile = computeTile(pageSize, cropMargins);
                }

                if (useCache) {
                    synchronized (tileCache) {
                        tileCache.put(pageIndex, tile);
                    }
                }
            }
        }

        return tile;
    }

    public final PageTile getPageTileWithMargins(int pageIndex) {
        if (!presenter.isPageValid(pageIndex) || pageIndex < 0) {
            Logger.warn("Trying to get a page tile for invalid page number " + pageIndex);
            return new PageTile(1, 1);
        } else {
            if (pageNaturalSizes == null || defaultPageSize == null) {
                Logger.warn("Missing page sizes" + pageIndex + "...");

                return presenter.getBlankTile();
            } else {
                PRectangle pageSize = pageNaturalSizes[pageIndex];
                if (pageSize == null) {
                    Logger.warn("No natural size for " + pageIndex + ", using default one");
                    pageSize = defaultPageSize;
                }
                return computeTile(pageSize, tileMargins);
            }
        }
    }

    /**
     * Compute the tile for the given page size and margins.
     */
    private PageTile computeTile(PRectangle pageSize, RectF margins) {
        // The area starts one unit inside the left margin. For example, on an 800x1000 page with
        // left and right 0.25 and top and bottom 0.125, the area starts at (201, 125) and is 400
        // by 750.
        int marginLeft = 1 + (int) (pageSize.width * margins.left);
        int marginTop = (int) (pageSize.height * margins.top);
        float mleft = margins.left + margins.right;
        float mtop = margins.top + margins.bottom;
        int width = (int) ((1 - mleft) * pageSize.width);
        int height = (int) ((1 - mtop) * pageSize.height);
        PRectangle pageSizeWithMargins = new PRectangle(marginLeft, marginTop, width, height);
        return AdobeTileFactory.createTileForArea(pageSize, presenter.screenWidth, presenter.screenHeight,
                pageSizeWithMargins);
    }

}
