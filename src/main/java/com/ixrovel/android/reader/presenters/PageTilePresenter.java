/*
 * Renders page tiles on task threads and caches the results by page index. getPageTile returns a
 * cached bitmap only when it matches the requested tile. Otherwise it keeps a pending task for the
 * same tile, or cancels a stale one and starts a new PageTileTask. The task renders through the
 * bitmap engine, may apply a night filter, stores the result and posts it to the listener on the
 * UI queue, where the finished task entry is dropped. Both sparse arrays are guarded by the
 * presenter's monitor, and tiles far from the active page are released so their bitmaps are
 * recycled.
 */
package com.ixrovel.android.reader.presenters;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.hw.cookie.ebookreader.model.PageTile;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.reader.model.PageBitmap;
import com.ixrovel.android.reader.presenters.async.PageRenderPresenter;
import com.ixrovel.android.reader.actions.CancellableTask;
import com.ixrovel.android.utils.BitmapUtils;

public final class PageTilePresenter extends BasePresenter {

    /**
     * Receives each finished tile on the UI queue, so it must be set before any tile completes.
     */
    public PageTileListener listener;

    /**
     * Pending render tasks keyed by page index, with at most one task per page.
     */
    private SparseArray<PageTileTask> tileTasks = new SparseArray<>();

    /**
     * Last rendered tile for each page index. A replaced entry has its bitmap recycled first.
     */
    private SparseArray<PageBitmap> pageTiles = new SparseArray<>();

    public PageTilePresenter(PageRenderPresenter presenter) {
        super(presenter);
    }

    public final BitmapBookReader getBitmapEngine() {
        // Assumes the owner's engine is a BitmapBookReader; any other engine makes this cast throw
        // ClassCastException.
        return (BitmapBookReader) super.getBookReader();
    }

    /**
     * Get page tile bitmap
     */
    public synchronized PageBitmap getPageTile(int pageIndex, PageTile pageTile) {
        // Returns null for inactive pages and whenever a render is pending or has just been
        // started. The caller then receives the tile later through the listener.
        if (presenter.isActivePage(pageIndex)) {
            PageBitmap existing = pageTiles.get(pageIndex);
            if (isTileValid(existing, pageTile)) {
                return existing;
            }
            boolean hasValidTask = cancelStaleTask(pageIndex, pageTile);
            if (!hasValidTask) {
                requestPageTile(pageIndex, pageTile);
            }
        }

        return null;
    }

    /**
     * A tile counts only if its bitmap exists, has not been recycled, and was rendered for an
     * equal PageTile.
     */
    private static boolean isTileValid(PageBitmap existing, PageTile pageTile) {
        return (existing != null) && (existing.bitmap != null) && (existing.tile != null)
                && !existing.bitmap.isRecycled() && (existing.tile.equals(pageTile));
    }

    /**
     * Returns true when the page's pending task already targets an equal tile, so no new task is
     * needed. A task for a different tile is cancelled and dropped, and the method returns false.
     */
    private synchronized boolean cancelStaleTask(int pageIndex, PageTile pageTile) {
        PageTileTask task = tileTasks.get(pageIndex);
        if (task != null) {
            // Task is valid if it represents the same pageTile
            if (task.pageTile.equals(pageTile)) {
                // Lets continue with the task we already have
                return true;
            }
            // Task for different page, cancel and remove
            task.cancel();
            tileTasks.remove(pageIndex);
        }
        return false;
    }

    public synchronized void cancelTask(int pageIndex) {
        PageTileTask task = tileTasks.get(pageIndex);
        if (task != null) {
            task.cancel();
            tileTasks.remove(pageIndex);
        }
    }

    /**
     * Cancels every pending task and empties the task map. Cached tiles are left untouched.
     */
    public synchronized void clearTasks() {
        for (int i = 0; i < tileTasks.size(); i++) {
            PageTileTask task = tileTasks.valueAt(i);
            if (task != null) {
                task.cancel();
            }
        }
        tileTasks.clear();
    }

    private synchronized void requestPageTile(int pageIndex, PageTile pageTile) {
        PageBitmap pageTileBitmap = pageTiles.get(pageIndex);
        // Re-checks the cache under the lock, so a valid tile is delivered again instead of being
        // rendered again.
        if (isTileValid(pageTileBitmap, pageTile)) {
            notifyTileReady(pageTileBitmap);
        } else {
            // The task enters the map before it starts, and future is set only after startTask
            // returns. Until then run sees a null future and treats the task as not cancelled.
            final PageTileTask task = new PageTileTask(pageIndex, pageTile);
            // also (re-)set in task queue
            addTask(task);
            // Keep the task handle so the task can be cancelled later
            task.future = startTask("PageTileTask", task);
        }
    }

    private synchronized void addTask(PageTileTask task) {
        tileTasks.put(task.pageIndex, task);
    }

    private synchronized void removeTask(int pageIndex) {
        tileTasks.remove(pageIndex);
    }

    /**
     * Drops the task entry only if it is still for the delivered tile, so a newer task for the
     * same page is kept.
     */
    private synchronized void removeTaskFor(PageBitmap pageBitmap) {
        PageTileTask task = tileTasks.get(pageBitmap.index);
        if (task != null && task.pageTile.equals(pageBitmap.tile)) {
            tileTasks.remove(pageBitmap.index);
        }
    }

    protected final void notifyTileReady(final PageBitmap pageBitmap) {
        // The listener call and the task cleanup both run on the UI queue, in that order.
        runOnUi(
                () -> {
                    listener.onPageTileAdded(pageBitmap);
                    removeTaskFor(pageBitmap);
                });
    }

    protected final synchronized void storePageTile(PageBitmap pageBitmap) {
        // Ensure to recycle previous version
        PageBitmap existing = pageTiles.get(pageBitmap.index);
        if (existing != null) {
            // Once the old bitmap is recycled, isTileValid rejects any PageBitmap that still
            // points to it.
            existing.recycleBitmap();
        }
        pageTiles.put(pageBitmap.index, pageBitmap);
    }

    /**
     * Releases all tiles and tasks outside an extended active zone of 5 pages around the current
     * active page.
     *
     * @param pageIndex index of active tile
     */
    public synchronized void releaseDistantTiles(int pageIndex) {
        // Keeps pages pageIndex-2 through pageIndex+2. Example: for pageIndex 10, keys 8 to 12
        // stay, while tasks are cancelled and tiles recycled for keys below 8 or above 12.
        int tooLow = pageIndex - 2;
        int tooHigh = pageIndex + 2;
        // SparseArray keeps its keys sorted, so trimming from position 0 and from the end removes
        // exactly the keys outside the range.
        while (tileTasks.size() > 0 && tileTasks.keyAt(0) < tooLow) {
            PageTileTask task = tileTasks.valueAt(0);
            task.cancel();
            // just remove from list to prevent trouble
            removeAt(tileTasks, 0);
        }
        while (tileTasks.size() > 0 && tileTasks.keyAt(tileTasks.size() - 1) > tooHigh) {
            int index = tileTasks.size() - 1;
            PageTileTask task = tileTasks.valueAt(index);
            task.cancel();
            // just remove from list to prevent trouble
            removeAt(tileTasks, index);
        }
        while (pageTiles.size() > 0 && pageTiles.keyAt(0) < tooLow) {
            pageTiles.valueAt(0).recycleBitmap();
            removeAt(pageTiles, 0);
        }
        while (pageTiles.size() > 0 && pageTiles.keyAt(pageTiles.size() - 1) > tooHigh) {
            int index = pageTiles.size() - 1;
            pageTiles.valueAt(index).recycleBitmap();
            removeAt(pageTiles, index);
        }
    }

    /**
     * Turns a position into its key and removes that key.
     */
    private static void removeAt(final SparseArray<?> array, int index) {
        int key = array.keyAt(index);
        array.remove(key);
    }

    /**
     * Cancels any pending task for one page, then recycles and drops that page's cached tile.
     */
    public synchronized void releaseTile(int pageIndex) {
        PageTileTask task = tileTasks.get(pageIndex);
        if (task != null) {
            task.cancel();
            tileTasks.remove(pageIndex);
        }

        PageBitmap pageTileBitmap = pageTiles.get(pageIndex);
        if (pageTileBitmap != null) {
            pageTileBitmap.recycleBitmap();
            pageTiles.remove(pageIndex);
        }
    }

    /** Task for creating the bitmap of a page tile. */
    public final class PageTileTask implements Runnable {

        public final int pageIndex;

        public final PageTile pageTile;

        /**
         * Handle returned by startTask. It stays null until requestPageTile sets it after starting
         * the task.
         */
        public CancellableTask future;

        /**
         * Creates new PageTileTask.
         *
         * @param pageIndex the page index
         * @param pageTile page tile information
         */
        public PageTileTask(int pageIndex, PageTile pageTile) {
            this.pageIndex = pageIndex;

            // NOTE: we have to create a clone here as we don't know
            // whether pageTile instance hasn't changed in the meantime
            this.pageTile = new PageTile(pageTile.width, pageTile.height, pageTile.left, pageTile.top, pageTile.right, pageTile.bottom);
            // Some debug info
            StringBuilder sb = new StringBuilder();
            sb.append("**** Creating a new PageTileTask, pageTile: ").append(this.pageTile);
        }

        @Override
        public void run() {
            // Runs on a task thread in this order: prepare the page, render, read the engine's
            // last error, check for cancellation, filter, store, notify.
            presenter.preparePage(pageIndex);

            // Ask engine for page bitmap
            Bitmap bitmap =
                    getBitmapEngine().renderPage(pageTile, presenter.getSettings().getRenderParameters());
            RmsdkErrorType error = getBitmapEngine().getLastError();
            // Any error other than ERROR_NONE marks the tile invalid, but the tile is still stored
            // and delivered.
            boolean valid = (error == RmsdkErrorType.ERROR_NONE);
            StringBuilder s = new StringBuilder();
            s.append("**** isValid: ").append(valid);
            // Check cancelled status before doing anything heavy
            boolean cancelled = (future != null) && future.isCancelled();
            // A cancelled task discards its bitmap and neither stores it nor notifies the
            // listener.
            if (cancelled) {
                return;
            }

            // Check for filters
            final boolean cssEnabled = isCssEnabled();
            // The night filter applies only when CSS is enabled, the render is valid and the
            // stored preference is night mode.
            if (cssEnabled && valid) {
                presenter.getSettings();
                CssPreferenceManager.getInstance();
                if (CssPreferenceManager.isNightMode()) {
                    bitmap = BitmapUtils.applyNightFilter(BookariApplication.getInstance(), bitmap);
                }
            }

            final PageBitmap tileBitmap =
                    new PageBitmap(pageIndex, pageTile, bitmap, valid);
            storePageTile(tileBitmap);

            notifyTileReady(tileBitmap);
        }

        /** Cancel task. */
        public void cancel() {
            // Without a handle there is nothing to cancel, and run's own check then also treats
            // the task as live.
            if (future != null) {
                future.cancel();
            }
        }
    }

    public interface PageTileListener {
        void onPageTileAdded(PageBitmap pageTile);
    }
}
