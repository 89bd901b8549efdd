/*
 * Shows a document's pages as one scrollable ribbon, vertical or horizontal, and handles drags,
 * flings, pinches and taps on it. The scroll position is the current page index plus the ribbon
 * offsets dx and dy. scrollBy passes each move through computeScrollTarget, which rebases the
 * offset onto a new page when a boundary is crossed and clamps at the first and last page;
 * scrollToPosition drives scrollBy from an eased TimedAnimation. onDraw starts at the current page
 * and grows the visible range outwards. For each visible page it draws a low-resolution page
 * bitmap and, when the page scale is at least 1.001, a high-resolution tile of the on-screen part
 * fetched from the tile presenter; pages that leave the range give their bitmaps back to a pool.
 * setAnnotationRenderer must run before setPresenter, and setPresenter before the first draw or
 * touch.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.ebookreader.model.displayoptions.FitMode;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.reader.ReaderUtils;
import com.ixrovel.android.reader.model.BitmapPool;
import com.ixrovel.android.reader.model.PageBitmap;
import com.ixrovel.android.reader.model.PageStates;
import com.ixrovel.android.reader.model.PageStates.PageState;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.presenters.PageTilePresenter;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.android.reader.presenters.async.PageRenderPresenter;
import com.ixrovel.android.reader.rendering.AnnotationDrawer;
import com.ixrovel.android.reader.rendering.AnnotationRenderer;
import com.ixrovel.android.reader.views.EmptySpaceView;
import com.ixrovel.android.reader.views.FitPopup;
import com.ixrovel.android.reader.views.PageTileBitmap;
import com.ixrovel.android.reader.views.PageView;
import com.ixrovel.android.reader.views.SelectionEditorView;
import com.ixrovel.android.reader.views.TouchDispatcher;
import com.ixrovel.android.utils.DrawUtils;
import com.ixrovel.android.utils.ScreenUtils;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.pages.PageModel;
import com.ixrovel.util.PageRectUtils;
import com.ixrovel.util.RunnableUtils;

/**
 * A zoomable page implementation.
 * Built on the {@link PageRenderPresenter} presenter, this view is able to render pages in vertical/horizontal
 * ribbon and at arbitrary zoom level.
 */
public class ZoomablePageView extends View implements PageTilePresenter.PageTileListener, FitPopup.Listener,
    SelectionEditorView.MagnifyingGlassDrawer, SelectionEditorView.LayoutProvider, PageView {

  /**
   * Created with the no-argument constructor, so it is bound to the Looper of the thread that
   * builds the view; runOnUiThread posts to it from other threads.
   */
  private final Handler handler = new Handler();
  /**
   * The underlying model.
   */
  PageRenderPresenter presenter;

  /**
   * The current number of pages.
   */
  int pageCount;

  /**
   * The x offset of the whole ribbon in device pixels, relative to the view frame.
   */
  float dx;

  /**
   * The y offset of the whole ribbon in device pixels, relative to the view frame.
   */
  float dy;

  /**
   * The currently running animation.
   */
  TimedAnimation animation;

  /**
   * onTouchEvent reads its brightnessController on every event, so setTouchDispatcher must be
   * called before the first touch.
   */
  TouchDispatcher touchDispatcher;

  public boolean dirty;

  /**
   * The lock view set through {@link #setLockView(View)}.
   */
  View lockView;

  protected boolean forceRedraw;

  /**
   * The index of the currently visible page.
   */
  int currentPage = 0;
  /**
   * The paint used to render the background of the view (for off-page areas).
   */
  private final Paint backgroundPaint = new Paint();
  /**
   * The padding between pages in device pixels
   */
  private int defaultSpacing = (int) (4 * getDensity());
  /**
   * The current page spacing value in device pixels.
   */
  int pageSpacing = defaultSpacing;
  /**
   * <code>true</code> if the background view should appear in night mode.
   */
  private boolean nightMode;
  /**
   * The current background color.
   */
  private int backgroundColor = Color.WHITE;
  /**
   * Holds the page copies from generateBitmapFor and the composited high-resolution tiles;
   * recycleBitmap returns bitmaps here instead of calling Bitmap.recycle, and onSizeChanged clears
   * it.
   */
  private final BitmapPool bitmapPool = new BitmapPool();
  /**
   * Sees every touch before the gesture detector; while it reports scaling, the detector gets no
   * events, so a pinch is not also read as a scroll or tap.
   */
  GestureHandler gestureHandler = new PinchZoomHandler(this, getContext());
  private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(this), null);
  /**
   * Stays null until onFitChanged; while it is null, updateFitMode does nothing and the default
   * vertical strategy stays in place.
   */
  private FitMode fitMode;
  /**
   * Lays the pages out along the current scroll direction.
   */
  ScrollStrategy scrollStrategy = new VerticalScrollStrategy(this);
  /**
   * Reused by gotoPage to avoid allocating on each call.
   */
  private final PPoint scrollPoint = new PPoint();

  /**
   * The state of each page.
   */
  final SparseArray<PageTransform> pageTransforms = new SparseArray<PageTransform>();
  /**
   * The {@link PageStates.PageState} object for each visible page.
   */
  private final SparseArray<PageState> pageStates = new SparseArray<PageStates.PageState>();
  /**
   * The bitmap instance for each visible page.
   */
  private final SparseArray<Bitmap> pageBitmaps = new SparseArray<Bitmap>();
  /**
   * The render state of the high resolution tile of each page.
   */
  private final SparseArray<PageState> renderStates = new SparseArray<PageStates.PageState>();
  /**
   * The high resolution tile of each page.
   */
  private PageTileBitmap[] tileBitmaps = new PageTileBitmap[0];
  /**
   * The paint used to decorate page borders.
   */
  private final Paint borderPaint = new Paint();
  /**
   * True if the next UI thread is supposed to scan the visible pages and find if a page/tile bitmap is missing.
   */
  protected boolean pageMovePending = true;
  /**
   * The index of the first visible page.
   */
  private int firstVisiblePage;
  /**
   * The index of the last visible page.
   */
  private int lastVisiblePage;
  /**
   * A rectangle used to store page bounds.
   */
  private final PRectangle pageRect = new PRectangle();
  /**
   * A point used to store the current page origin.
   */
  private final PPoint pagePoint = new PPoint();
  /**
   * Container used to store page info during page drawing.
   */
  private final PageBitmapHolder holder = new PageBitmapHolder();
  /**
   * A temporary rectangle used to avoid run time allocations.
   */
  private final Rect scratchRect = new Rect();
  /**
   * Another temporary rectangle instance.
   */
  private final PRectangle scratchRectangle = new PRectangle();
  /**
   * Lazily created view-sized rectangle used as the screen clip for tile requests; onSizeChanged
   * nulls it so the next frame rebuilds it at the new size.
   */
  private Rect cachedBounds;
  /**
   * Assigned in setPresenter; onDraw and recyclePages dereference it, so both need a presenter to
   * have been set.
   */
  private PageTilePresenter pageTilePresenter;
  /**
   * Signals another page has been moved.
   */
  private PageView.PageTurnListener pageTurnListener;
  /**
   * Obtained on ACTION_DOWN and recycled and nulled on ACTION_UP or ACTION_CANCEL; trackMovement
   * skips events while it is null.
   */
  private VelocityTracker velocityTracker;
  /**
   * Required by setPresenter, onDraw and generateBitmapFor; setAnnotationRenderer must supply it
   * first.
   */
  private AnnotationRenderer annotationRenderer;

  /**
   * The defaultSpacing initializer can call getContext because field initializers run after
   * super(context, attrs); with density 2 it gives 8 px. The constructor then prepares the fill
   * paint for page placeholders and the one-pixel grey border paint.
   */
  public ZoomablePageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    backgroundPaint.setColor(backgroundColor);
    backgroundPaint.setStyle(Paint.Style.FILL);

    borderPaint.setStrokeWidth(1);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(Color.rgb(192, 192, 192));
  }

  /**
   * Scale factor from dp to px, used for page spacing and to cap and convert fling velocity.
   */
  private float getDensity() {
    return getContext().getResources().getDisplayMetrics().density;
  }

  /**
   * Marks the page of the given model for refresh.
   */
  @Override
  public void addPageModel(final Bookmark2 model) {
    // A null model is ignored. Both the page copy and the tile are flagged, so the next onDraw
    // rebuilds the copy (its state is no longer Loaded) and requests a new tile (RequiresRefresh
    // forces one).
    if (model != null) {
      final int index = model.index;
      pageStates.put(index, PageState.RequiresRefresh);
      renderStates.put(index, PageState.RequiresRefresh);
      invalidate();
    }
  }

    /**
     * Asks the presenter each time, unlike the pageCount field, which is cached in setPresenter;
     * it dereferences presenter, so one must be set.
     */
    public final int getPageCount() {
    return presenter.getPageCount();
  }

  @Override
  public void onResume() {
    invalidate();
  }

  /**
   * Resets the view to the presenter's current page.
   */
  @Override
  public void invalidatePages(final boolean fullInvalidation) {
    // Without a presenter, only a redraw is scheduled and the lock view hidden.
    if (presenter != null) {
      setPageIndex(presenter.getCurrentPageIndex());
    }
    invalidate();
    hideLockView();
  }

  /**
   * Drops every cached page copy and tile. Copies go back to the pool, tile slots are nulled but
   * the array keeps its length, and with all states cleared the next onDraw regenerates everything
   * it shows.
   */
  public void invalidateRenderedPages() {
    pageStates.clear();
    for (int i = 0; i < pageBitmaps.size(); i++) {
      final Bitmap page = pageBitmaps.valueAt(i);
      if (page != null) recycleBitmap(page);
    }
    pageBitmaps.clear();
    renderStates.clear();
    for (int i = 0; i < tileBitmaps.length; i++) {
      if (tileBitmaps[i] != null) {
        tileBitmaps[i].recycle();
        tileBitmaps[i] = null;
      }
    }
    invalidate();
  }

  @Override
  public void onNightModeChanged() {
    // Page copies and tiles are baked through the night-mode colour filter, so all of them must be
    // rebuilt when the mode changes.
    invalidateRenderedPages();
  }

  @Override
  public void invalidatePagesAndSetIndexTo(final boolean fullInvalidation, final int pageIndex) {
    // fullInvalidation is not used; setPageIndex performs the full reset on its own.
    setPageIndex(pageIndex);
  }

  /**
   * Releases render tasks for the range seen in the last frame, then collapses the visible range
   * to the target page and zeroes both offsets so that page starts at the view origin. Transforms
   * and cached bitmaps are dropped, any scroll animation is stopped, and pageMovePending is set so
   * the next frame requests tiles and notifyPageMovementIfNeeded reports a move.
   */
  private void setPageIndex(final int pageIndex) {
    if (presenter != null) {
      for (int page = firstVisiblePage; page < lastVisiblePage; page++) {
        presenter.releaseRenderTask(page);
      }
    }
    firstVisiblePage = pageIndex;
    lastVisiblePage = pageIndex;
    currentPage = pageIndex;
    dx = dy = 0;
    pageTransforms.clear();
    invalidateRenderedPages();
    invalidate();
    cancelAnimation();
    pageMovePending = true;
  }

  /**
   * Sets the model to show.
   */
  @Override
  public void setPresenter(final ReaderPresenter presenter) {
    // The cast requires a PageRenderPresenter; any other ReaderPresenter raises
    // ClassCastException.
    this.presenter = (PageRenderPresenter) presenter;
    // Dereferences annotationRenderer, so setAnnotationRenderer must be called before this.
    this.annotationRenderer.updateIconsForTheme(this.presenter.getThemePresenter());
    pageCount = this.presenter.getPageCount();
    // Sized to the page count because tiles are indexed by page index; tiles from an earlier
    // presenter are discarded without being recycled here.
    tileBitmaps = new PageTileBitmap[pageCount];
    setPageIndex(this.presenter.getCurrentPageIndex());
    pageTilePresenter = this.presenter.getPageTiles();
    // Makes onPageTileAdded fire when a requested tile is ready.
    pageTilePresenter.listener = this;
    adjustPageSpacing();
    invalidate();
  }

  @Override
  public void gotoNextPage() {
    gotoPage(currentPage + 1);
  }

  @Override
  public void gotoPreviousPage() {
    gotoPage(currentPage - 1);
  }

  /**
   * Scrolls to show the specified page.
   *
   * @param pageIndex the target page index.
   */
  public void gotoPage(final int pageIndex) {
    // Out-of-range targets are ignored, so gotoNextPage on the last page and gotoPreviousPage on
    // the first do nothing.
    if (pageIndex < 0 || pageIndex >= pageCount) return;
    scrollStrategy.getPageOrigin(pageIndex, scrollPoint);
    // Horizontal mode centres the page. With origin x 500, page width 600 and view width 400, the
    // scroll is -(300 + 500) + 200 = -600, which moves the page to x = -100 so that its centre
    // sits at 200.
    if (isHorizontal()) {
      final int pageLength = getPageSize(pageIndex);
      scrollToPosition(-(pageLength / 2 + scrollPoint.x) + getWidth() / 2, 100, null);
    } else {
      // Vertical mode scrolls by minus the origin's y, bringing the page top to the view top; both
      // cases animate for 100 ms.
      scrollToPosition(-scrollPoint.y, 100, null);
    }
  }

  @Override
  public void markCacheAsDirty() {
    invalidate();
  }

  @Override
  public void onFinish() {
    presenter = null;
  }

  @Override
  public final int getViewWidth() {
    return getWidth();
  }

  @Override
  public final int getViewHeight() {
    return getHeight();
  }

  @Override
  public final Rect getMargins() {
    // A new empty rectangle on each call, i.e. no margins.
    return new Rect();
  }

  @Override
  public void showLockView() {
    runOnUiThread(new ShowIndicatorTask(this));
  }

  /**
   * Hides the lock view, if visible.
   */
  @Override
  public void hideLockView() {
    runOnUiThread(new HideIndicatorTask(this));
  }

  /**
   * Ensures the runnable is run on the UI thread, and runs it safely.
   */
  private void runOnUiThread(final Runnable runnable) {
    // Compares the main Looper's thread with the current one. On the UI thread the task runs at
    // once through RunnableUtils.runSafely; otherwise it is posted to handler.
    final boolean isOnUIThread = Looper.getMainLooper().getThread() == Thread.currentThread();
    if (isOnUIThread) {
      RunnableUtils.runSafely(runnable);
    } else {
      handler.post(runnable);
    }
  }

  /**
   * Sets the lock view and hides it.
   *
   * @param lockView The lock view instance.
   */
  @Override
  public void setLockView(final View lockView) {
    this.lockView = lockView;
    // The lock view gets the reader background and starts hidden.
    ReaderUtils.setBackground(lockView);
    hideLockView();
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    // Order matters: the tile clip is reset, the presenter is told about the layout, cached
    // bitmaps are returned to the pool before the pool is cleared, and finally the fit mode is
    // re-evaluated, since FIT_BOTH and NONE choose the scroll direction from the view's aspect
    // ratio.
    super.onSizeChanged(w, h, oldw, oldh);
    cachedBounds = null;
    if (presenter != null) {
      presenter.onLayoutChanged();
    }
    invalidateRenderedPages();
    adjustPageSpacing();
    bitmapPool.clear();
    updateFitMode();
  }

  @Override
  public void onDrawMagnifyingGlass(final Canvas canvas, final boolean b) {
    // The magnifier shows the whole view drawn into its canvas; the flag is not used.
    draw(canvas);
  }

  @Override
  public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    // A zero-sized view or one without a presenter draws nothing beyond the base View.
    if (getWidth() == 0 || getHeight() == 0 || presenter == null) return;

    presenter.getThemePresenter().getStyleSnapshot();
    nightMode = CssPreferenceManager.getInstance().isNightMode();

    // Recomputed each frame from the night-mode preference; it is used for placeholder fills.
    backgroundColor = nightMode ? Color.BLACK : Color.WHITE;
    if (animation != null) {
      // Steps the running animation once per frame, before the visible range is computed, so the
      // range uses the offsets of this step.
      animation.advance();
    }

    int firstIndex;
    int lastIndex;
    int pageIndex;

    // Grows the visible range outwards from the current page for as long as isPageVisible holds.
    // Because that test always accepts the page after the current one, lastIndex reaches at least
    // currentPage + 1 whenever that page exists.
    firstIndex = currentPage;
    while (isPageVisible(firstIndex - 1)) {
      firstIndex--;
    }
    lastIndex = currentPage;
    while (isPageVisible(lastIndex + 1)) {
      lastIndex++;
    }
    for (pageIndex = firstIndex; pageIndex <= lastIndex; pageIndex++) {
      int x = 0;
      int y = 0;
      scrollStrategy.getPageOrigin(pageIndex, pagePoint);
      x = pagePoint.x;
      y = pagePoint.y;
      final PageTile dimensions = getPageDimensions(pageIndex);
      PageState pageState;
      final PageBitmapHolder holder = this.holder;
      // Returns null while the page is not rendered yet; the page then gets a placeholder and its
      // state becomes Pending.
      Bookmark2 page = presenter.requestPage(pageIndex);
      PageTileBitmap newTileBitmap = null;
      final Bitmap sourceBitmap = page != null ? page.bitmap : null;
      if (page != null && sourceBitmap != null) {
        pageState = pageStates.get(pageIndex);
        Bitmap bitmap = pageBitmaps.get(pageIndex);
        // A cached copy is reused only when its state is Loaded and the bitmap is still live;
        // otherwise any live stale copy goes back to the pool and a new one is generated.
        if (pageState != PageState.Loaded || bitmap == null || bitmap.isRecycled()) {
          if (bitmap != null && !bitmap.isRecycled()) {
            recycleBitmap(bitmap);
            pageBitmaps.remove(pageIndex);
          }
          // May return the source bitmap itself when no copy is needed, or null when the pool
          // cannot supply one.
          bitmap = generateBitmapFor(page, sourceBitmap);
          pageStates.put(pageIndex, PageState.Loaded);
        }

        holder.bitmap = bitmap;
        // page is recorded only together with a bitmap, so the drawing branch below can
        // dereference holder.page without a null check.
        holder.page = bitmap != null ? page : null;
      } else {
        holder.bitmap = null;
        holder.page = null;
      }
      final boolean hasBitmap = holder.bitmap != null;
      if (!hasBitmap) {
        pageState = pageStates.get(pageIndex);
        if (pageState != PageState.Pending) {
          pageStates.put(pageIndex, PageState.Pending);
        }

        // The placeholder fill forces full alpha by or-ing 0xff000000 into the colour, then the
        // border is drawn as for a loaded page.
        backgroundPaint.setColor(backgroundColor | 0xff000000);
        canvas.drawRect(x, y, x + dimensions.getWidth(), y + dimensions.getHeight(), backgroundPaint);
        drawPageBorder(canvas, dimensions, x, y);
      } else {
        final Bitmap bookmarksBitmap = holder.bitmap;
        if (bookmarksBitmap != null && !bookmarksBitmap.isRecycled()) {
          // The whole page bitmap is stretched to the page's scaled size at its ribbon origin.
          DrawUtils.drawBitmap(canvas, bookmarksBitmap, new Rect(0, 0, bookmarksBitmap.getWidth(), bookmarksBitmap
              .getHeight()), new Rect(x, y, x + dimensions.getWidth(), y + dimensions.getHeight()), null);
        } else {
          Log.w("ZoomablePageView", "drawNormalPage: bitmap is null or recycled");
        }

        PageTileBitmap tileBitmap;

        tileBitmap = tileBitmaps[pageIndex];
        // Below a scale of 1.001, the page bitmap already has enough detail, so any tile is
        // dropped and the tile presenter released. At higher scales, a tile is kept for the
        // visible part of the page.
        if (scrollStrategy.getPageScale(pageIndex) < 1.001f) {
          if (tileBitmap != null) {
            tileBitmap.recycle();
            tileBitmaps[pageIndex] = null;
          }
          pageTilePresenter.releaseTile(pageIndex);

        } else {
          if (cachedBounds == null) {
            cachedBounds = new Rect(0, 0, getWidth(), getHeight());
          }

          final Rect screen = cachedBounds;
          final Rect tileRectangle = new Rect(x, y, x + dimensions.getWidth(), y + dimensions.getHeight());
          // intersect clips the page rectangle to the screen and returns false when the page is
          // fully off screen, in which case no tile is touched. The offset and the crop left and
          // top then move the clipped rectangle into uncropped page coordinates.
          if (tileRectangle.intersect(screen)) {
            tileRectangle.offset(-x, -y);
            final int tileX = tileRectangle.left + dimensions.left;
            final int tileY = tileRectangle.top + dimensions.top;
            // Right and bottom edges, not sizes: PageTile takes x, y and the far corner here, so a
            // page at x=-100 with a 300 px wide visible part gives tileX=100+dimensions.left and
            // tileWidth=400+dimensions.left.
            final int tileWidth = tileRectangle.right + dimensions.left;
            final int tileHeight = tileRectangle.bottom + dimensions.top;
            PageTile request = new PageTile(dimensions.width, dimensions.height, tileX, tileY, tileWidth,
                tileHeight);

            if (tileBitmap != null) {
              final PageTile document = tileBitmap.tile;

              // A tile rendered for a different scaled page size, for example before a zoom
              // change, can no longer be placed and is discarded.
              if (dimensions.width != document.width || dimensions.height != document.height) {
                tileBitmap.recycle();
                tileBitmap = tileBitmaps[pageIndex] = null;
              }
            }

            final PageState pageState1 = renderStates.get(pageIndex);
            // A new tile is needed when none is held, when the held one does not cover the
            // request, or when onPageTileAdded or addPageModel flagged RequiresRefresh.
            if (tileBitmap == null || !tileBitmap.fitsTile(request) ||
                pageState1 == PageState.RequiresRefresh) {

              // Tiles are fetched only while pageMovePending is set. Otherwise another frame is
              // scheduled and the existing tile, if any, is drawn as it stands.
              if (!pageMovePending) {
                invalidate();
              } else {
                page = presenter.requestPage(pageIndex);
                if (page != null) {
                  final PageBitmap currentTile = pageTilePresenter.getPageTile(pageIndex, request);
                  // A null result means the tile is still being produced; the state becomes
                  // Pending, and onPageTileAdded later marks it RequiresRefresh and redraws.
                  if (currentTile == null) {
                    renderStates.put(pageIndex, PageState.Pending);
                  } else {
                    final PageState tileState = renderStates.get(pageIndex);
                    newTileBitmap = tileBitmaps[pageIndex];
                    if (tileState != PageState.Loaded || newTileBitmap == null) {
                      final int pageModelIndex = page.index;
                      PageTileBitmap pageTileBitmap = tileBitmaps[pageModelIndex];
                      tileBitmaps[pageModelIndex] = null;

                      if (pageTileBitmap != null && !pageTileBitmap.fitsTile(request)) {
                        pageTileBitmap.recycle();
                      }

                      final PageTile tileDocument = currentTile.tile;
                      // The tile is composited into a pooled ARGB_8888 bitmap of the tile's size.
                      // When the pool yields null, this frame keeps the old tile.
                      final Bitmap hiResTileBitmap = bitmapPool.obtain(tileDocument.getWidth(), tileDocument.getHeight(), Bitmap.Config.ARGB_8888);
                      if (hiResTileBitmap == null) {
                        newTileBitmap = null;
                      } else {
                        final Canvas hiResTileCanvas = new Canvas(hiResTileBitmap);
                        if (!currentTile.bitmap.isRecycled()) {
                          // The rendered tile is drawn through the night-mode filter first, then
                          // highlights and annotations are drawn on top in tile coordinates.
                          hiResTileCanvas.drawBitmap(currentTile.bitmap, 0, 0, getColorFilterPaint());
                        }
                        new AnnotationDrawer(page, annotationRenderer, presenter.getBitmapHighlights(), presenter.getThemePresenter().getStyleSnapshot()).draw(hiResTileCanvas, tileDocument, page.getAnnotations());
                        newTileBitmap = new PageTileBitmap(currentTile, hiResTileBitmap, bitmapPool);
                      }
                      if (newTileBitmap != null) {
                        renderStates.put(pageIndex, PageState.Loaded);
                      }
                    }
                  }
                }
              }
              // The old tile is recycled only once its replacement exists.
              if (newTileBitmap != null) {
                if (tileBitmap != null) tileBitmap.recycle();
                tileBitmaps[pageIndex] = newTileBitmap;
                tileBitmap = newTileBitmap;
              }
            }
            if (tileBitmap != null && !tileBitmap.bitmap.isRecycled()) {
              // tile.left is in uncropped page coordinates, so removing the crop left and adding
              // the page origin gives the screen position. For example, with crop left 20, page x
              // -100 and tile left 120, the tile is drawn at 0.
              final int hiResLeft = tileBitmap.tile.left + x - dimensions.left;
              final int hiResTop = tileBitmap.tile.top + y - dimensions.top;
              if (tileBitmap.active) {
                canvas.drawBitmap(tileBitmap.bitmap, hiResLeft, hiResTop, null);
              }
            } else if (tileBitmap != null) {
              // A tile whose bitmap was recycled elsewhere is dropped and another frame is
              // requested to rebuild it.
              tileBitmap.recycle();
              tileBitmaps[pageIndex] = null;
              invalidate();
            }
          }
        }

        drawPageBorder(canvas, dimensions, x, y);

        final Bookmark2 thisPageModel = holder.page;
        // Horizontal mode draws a bookmark indicator on each page; vertical mode draws one
        // indicator after the loop, for the current page only.
        if (isHorizontal()) {
          scratchRect.set(x, y, x + dimensions.getWidth(), y + dimensions.getHeight());
          annotationRenderer.drawBookmark(canvas, scratchRect, thisPageModel.isBookmarked());
        }

        final int pageNumber = thisPageModel.index;
        canvas.save();
        // Annotations are drawn in page-local coordinates by translating the canvas to the page
        // origin.
        canvas.translate(x, y);
        annotationRenderer.drawAnnotations(canvas, thisPageModel.getAnnotations(), thisPageModel, getPageDimensions(pageNumber));
        canvas.restore();
      }
    }
    // Releases pages that were visible in the last frame but not now, using half-open ranges. If
    // the last frame showed 3..6 and this one shows 5..7, pages 3 and 4 are released and the
    // second range, 7 to 7, is empty.
    recyclePages(firstVisiblePage, firstIndex);
    recyclePages(lastIndex + 1, lastVisiblePage + 1);

    firstVisiblePage = firstIndex;
    lastVisiblePage = lastIndex;

    // In vertical mode, the bookmark strip spans the full view width and the current page's
    // height, starting at the top of the view.
    if (!isHorizontal()) {
      final Bookmark2 pageModel = presenter.requestPage(currentPage);
      if (pageModel != null) {
        final PRectangle r = getPageRectangle(currentPage, pageRect);
        scratchRect.set(0, 0, getWidth(), r.height);
        annotationRenderer.drawBookmark(canvas, scratchRect, pageModel.isBookmarked());
      }
    }
  }

  /**
   * Tells whether a page lies within the view clipping rectangle, or is the current or next page.
   *
   * @param page the page index to test.
   * @return <code>true</code> if the specified page is visible.
   */
  private boolean isPageVisible(final int page) {
    // A page counts as visible when it reaches within two spacings of the window along the scroll
    // axis. With spacing 8 and a window height of 1000, that means start + size >= -16 and start
    // <= 1016. A zero-sized page fails this test but is still kept when it is the current page or
    // the next one.
    if (page < 0 || page >= pageCount) return false;
    final PRectangle rectangle = getPageRectangle(page, pageRect);
    boolean sizedIsVisible = true;
    scrollStrategy.getPageOrigin(page, pagePoint);
    final int startX = pagePoint.x;
    final int startY = pagePoint.y;
    if (rectangle.width == 0 || rectangle.height == 0) {
      sizedIsVisible = false;
    } else {
      final int start = isHorizontal() ? startX : startY;
      final int pageSize = getRectangleSize(rectangle);
      final int windowSize = isHorizontal() ? getWidth() : getHeight();
      sizedIsVisible = start + pageSize >= -(pageSpacing << 1) && start <= windowSize + (pageSpacing << 1);
    }
    return sizedIsVisible || (page >= currentPage && page <= currentPage + 1);
  }

  @Override
  public void onDoubleTap(MotionEvent e) {

  }

  public void onSingleTap(MotionEvent e) {
    // Single taps go to the scroll strategy, which may react differently for each scroll
    // direction.
    scrollStrategy.onSingleTap(e);
  }

  /**
   * Outlines the page inside its own rectangle: r and b are the last pixel column and row, and the
   * bottom line is drawn one pixel further. The grey is 63 in night mode and 192 by day.
   */
  private void drawPageBorder(final Canvas canvas, final PageTile dimensions, int x, int y) {

    int r = x + dimensions.getWidth() - 1;
    int b = y + dimensions.getHeight() - 1;

    // Indicate pages' boundary
    int c = nightMode ? 63 : 192;
    borderPaint.setColor(Color.rgb(c, c, c));
    canvas.drawLine(x, y, r, y, borderPaint);
    canvas.drawLine(x, b, r + 1, b, borderPaint);
    canvas.drawLine(x, y, x, b, borderPaint);
    canvas.drawLine(r, y, r, b, borderPaint);
  }

  /**
   * In day mode with no highlight annotation, the source bitmap is returned as is and any old copy
   * is released. Otherwise a pooled ARGB_8888 copy of the same size is filled with the filtered
   * source plus annotations. A copy is reused when it has the same size and is still live. The
   * result is null when the pool yields nothing.
   */
  private Bitmap generateBitmapFor(final Bookmark2 pageModel, Bitmap pageBitmap) {
    final int index = pageModel.index;
    Bitmap pageCacheBitmap = pageBitmaps.get(index);
    presenter.getThemePresenter().getStyleSnapshot();
    boolean reusable = !CssPreferenceManager.getInstance().isNightMode();

    if (reusable) {
      boolean hasAnnotations = false;
      for (final Annotation a : pageModel.getAnnotations()) {
        if (a.isHighlight()) {
          hasAnnotations = true;
          break;
        }
      }
      reusable = !hasAnnotations;
    }

    if (reusable) {
      if (pageCacheBitmap != null) {
        recycleBitmap(pageCacheBitmap);
        pageBitmaps.remove(index);
      }
      return pageBitmap;
    }

    if (pageCacheBitmap == null ||
        pageBitmap.getWidth() != pageCacheBitmap.getWidth() || pageBitmap.getHeight() != pageCacheBitmap.getHeight() ||
        pageCacheBitmap.isRecycled()) {
      if (pageCacheBitmap != null) {
        recycleBitmap(pageCacheBitmap);
        pageBitmaps.remove(index);
        pageCacheBitmap = null;
      }
      if (pageCacheBitmap == null) {
        pageCacheBitmap = bitmapPool.obtain(pageBitmap.getWidth(), pageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (pageCacheBitmap == null) {
          return null;
        }
      }
    }

    // A recycled source cannot be drawn, so the copy is returned without being drawn or stored.
    if (pageBitmap.isRecycled()) {
      Log.w("ZoomablePageView", "generateBitmapFor: sourceBitmap is recycled");
      return pageCacheBitmap;
    }
    // The copy is stored before drawing, so recyclePages and invalidateRenderedPages return it to
    // the pool even if drawing throws.
    pageBitmaps.put(index, pageCacheBitmap);

    // A failure while drawing is logged, and the copy is returned with whatever was drawn before
    // the failure.
    try {
      final Canvas canvas = new Canvas(pageCacheBitmap);
      canvas.drawBitmap(pageBitmap, 0, 0, getColorFilterPaint());
      final AnnotationDrawer drawer = new AnnotationDrawer(pageModel, annotationRenderer, presenter.getBitmapHighlights(), presenter.getThemePresenter().getStyleSnapshot());

      drawer.draw(canvas, pageModel.pageTile, pageModel.getAnnotations());
    } catch (Exception e) {
      Log.e("ZoomablePageView", "generateBitmapFor failed: " + e.getMessage(), e);
    }
    return pageCacheBitmap;
  }

  private void recycleBitmap(final Bitmap bitmap) {
    bitmapPool.release(bitmap);
  }

  /**
   * Returns null, meaning plain drawing, in day mode and also in night mode when
   * ThemePresenter.defaultNightMode is false. Otherwise the colour matrix first removes
   * saturation, then maps each of R, G and B to 255 minus itself and keeps alpha, so a grey of 200
   * is drawn as 55. A new Paint is built on each call.
   */
  private Paint getColorFilterPaint() {
    presenter.getThemePresenter().getStyleSnapshot();
    if (!CssPreferenceManager.getInstance().isNightMode()) return null;
    Paint result = null;
    if (ThemePresenter.defaultNightMode) {
      final ColorMatrix grayScale = new ColorMatrix();
      grayScale.setSaturation(0);

      final ColorMatrix m2 = new ColorMatrix(new float[] { -1f, 0, 0, 0, 255f, 0, -1f, 0, 0, 255f, 0, 0, -1.f, 0, 255f, 0, 0, 0, 1f, 0 });
      grayScale.postConcat(m2);

      result = new Paint();
      result.setColorFilter(new ColorMatrixColorFilter(grayScale));
    }
    return result;
  }

  /**
   * Creates the transform for a page on first use. setPageIndex and recyclePages remove
   * transforms, so a page that comes back into view starts with a fresh one.
   */
  final PageTransform getPageState(final int page) {
    PageTransform rc = pageTransforms.get(page);
    if (rc == null) {
      rc = new PageTransform();
      pageTransforms.put(page, rc);
    }
    return rc;
  }

  private boolean isValidPage(final int pageIndex) {
    return pageIndex >= 0 && pageIndex < pageCount;
  }

  /**
   * getHandler is null while the view is detached, so removing callbacks is skipped then. Nulling
   * the field also stops onDraw from advancing the animation.
   */
  final void cancelAnimation() {
    if (animation != null) {
      final Handler handler = getHandler();
      if (handler != null) {
        handler.removeCallbacks(animation);
      }
      animation = null;
    }
  }

  @Override
  public boolean onTouchEvent(final MotionEvent ev) {
    // A new touch stops any running scroll animation so the finger takes over from it.
    final int action = ev.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_DOWN) {
      cancelAnimation();
    }

    final boolean reset = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    final int eventAction = ev.getAction() & MotionEvent.ACTION_MASK;
    // The brightness controller may consume the event, except on UP or CANCEL, which still run
    // below so the velocity tracker is recycled and onPageTurnEnded fires.
    if (touchDispatcher.brightnessController.onTouchEvent(ev) && !reset) return true;

    gestureHandler.handleTouch(ev);
    final boolean scaling = gestureHandler.isScaling();
    gestureHandler.applyZoom();
    if (!scaling) gestureDetector.onTouchEvent(ev);

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Falls through on purpose, so the DOWN event is also the tracker's first sample.
        velocityTracker = VelocityTracker.obtain();
      case MotionEvent.ACTION_MOVE:
        trackMovement(ev);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:

        // A fling starts only when no animation is already set, for example one started by the
        // gesture detector during this gesture.
        final boolean animationPending = animation != null;
        if (!animationPending && velocityTracker != null) {
          trackMovement(ev);
          // Velocity is in px per second, capped at density × 3000.
          velocityTracker.computeCurrentVelocity(1000, getDensity() * 3000.0f);
          final float velocity = chooseAxisValue(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

          // The duration in ms is half the velocity in dp/s, bounded below by getAnimationDuration
          // and above by 3000, or 75 with fastRefresh. With density 2 and -2000 px/s, that is 1000
          // dp/s, so 500 ms, and a distance of (-2000 / 2) × 500 / 1000 = -500 px. With
          // fastRefresh, both bounds are 75.
          long length = Math.abs((int) (velocity / getDensity())) / 2;

          final long animationStepDuration = getAnimationDuration();

          final long lowerBound = presenter == null || presenter.getPageView() == null || !presenter.getPageView().fastRefresh ? 3000 : 75;

          if (length > lowerBound) {
            length = lowerBound;
          } else if (length < animationStepDuration) {
            length = animationStepDuration;
          }
          ScrollResult scroll = new ScrollResult((int) ((velocity / 2.0f) * length / 1000), length);
          // The strategy may reshape the fling, for example to stop on a page, or return null to
          // drop it.
          scroll = scrollStrategy.adjustScroll(scroll);
          if (scroll != null) {
            scrollToPosition(scroll.offset, scroll.time, null);
          }
        }
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }

        // Fires on every UP or CANCEL, whether or not a fling was started.
        if (pageTurnListener != null) {
          pageTurnListener.onPageTurnEnded();
        }
        break;
    }

    return true;
  }

  private void trackMovement(final MotionEvent ev) {
    if (velocityTracker != null) {
      velocityTracker.addMovement(ev);
    }
  }

  final int getAnimationDuration() {
    // 300 ms normally and 75 ms when the presenter's page view uses fastRefresh; this also sets
    // the shortest fling.
    return presenter == null || presenter.getPageView() == null || !presenter.getPageView().fastRefresh ? 300
        : 75;
  }

  /**
   * targetOffset is a distance relative to the current position. Progress t follows the ease-out
   * curve 1 - (1 - t)², so t = 0.5 reaches 0.75 × target. Each step scrolls by the difference from
   * the previous step, so the steps add up to the target. A clamped scrollBy cancels the
   * animation. When it finishes, the runnable runs, or pageMovePending is set so tiles get
   * requested.
   */
  final void scrollToPosition(final int targetOffset, final long duration, final Runnable runnable) {
    cancelAnimation();
    animation = new TimedAnimation(this, duration) {
      private float lastOffset = 0;

      @Override
      public final void applyProgress(final double dx) {
        final double rem = (1 - dx);
        final int nextOffset = (int) ((1 - rem * rem) * targetOffset);
        boolean ok;
        if (isHorizontal()) {
          ok = scrollBy(nextOffset - lastOffset, 0);
        } else {
          ok = scrollBy(0, nextOffset - lastOffset);
        }
        if (!ok) {
          cancelled = true;
        }
        lastOffset = nextOffset;
      }

      @Override
      protected final void onFinish() {
        if (runnable != null) RunnableUtils.runSafely(runnable);
        else {
          pageMovePending = true;
        }
      }
    };
    // Posted so the animation starts on the UI thread's queue.
    post(animation);
  }

  /**
   * Moves the ribbon through computeScrollTarget. In horizontal mode, the vertical part of the
   * move goes into the current page's own offsetY, clamped by clampVertical, while the ribbon's dy
   * stays 0. The presenter hears about a page change only when one is attached. Returns false once
   * the move hits the first or last page.
   */
  final boolean scrollBy(final float offsetX, final float offsetY) {
    final ScrollTarget next = computeScrollTarget(currentPage, pageCount, dx, dy, offsetX, offsetY);
    dx = next.offsetX;
    dy = next.offsetY;
    if (isHorizontal()) {
      final PageTransform pageState = getPageState(currentPage);
      pageState.offsetY += offsetY;
      clampVertical(getPageRectangle(currentPage, null), pageState);
    }
    scrollStrategy.snapToBounds();
    if (next.pageIndex != currentPage) {
      if (presenter != null) {
        currentPage = next.pageIndex;
        presenter.onPageChanged(currentPage);
      }
    }
    return !next.clamped;
  }

  /**
   * Rebases the axis offset onto whichever page it now falls in. Horizontally, the page advances
   * when along < -(size + spacing) / 2 - 2 × spacing: with size 600 and spacing 8 that limit is
   * -320, and along -400 becomes -400 + 300 + 300 + 8 = 208 on the next page. Vertically, it
   * advances when along < -size + spacing / 3: with a height of 1000, along -1100 becomes -92 on
   * the next page.
   */
  final ScrollTarget computeScrollTarget(final int pageIndex, final int currentNumberOfPages, final float dx, final float dy,
                                         final float offsetX,
                                         final float offsetY) {
    final float baseOffsetX = dx + offsetX;
    final float baseOffsetY = dy + offsetY;
    float along = chooseAxisValue(baseOffsetX, baseOffsetY);
    int page = pageIndex;
    int pageSize = getPageSize(pageIndex);

    if (isHorizontal()) {
      final int minimumOverLap = pageSpacing << 1;
      int nextSize;
      while (isValidPage(page + 1) &&
          along < -(pageSize + pageSpacing) / 2 - minimumOverLap) {
        nextSize = getPageSize(page + 1);
        along += pageSize / 2 + nextSize / 2 + pageSpacing;
        page++;
        pageSize = nextSize;
      }
      int prevSize;
      while (isValidPage(page - 1) && along > (pageSize + pageSpacing) / 2 + minimumOverLap) {
        prevSize = getPageSize(page - 1);
        along -= pageSize / 2 + prevSize / 2 + pageSpacing;
        page--;
        pageSize = prevSize;
      }

    } else {
      while (isValidPage(page + 1) && along < -pageSize + pageSpacing / 3) {
        along += pageSize + pageSpacing;
        page++;
        pageSize = getPageSize(page);
      }
      int prevSize;
      // Goes back a page while the top of the page lies more than two thirds of a spacing below
      // the view top, about 5 px for a spacing of 8.
      while (isValidPage(page - 1) && along > 0 + pageSpacing * 2 / 3) {
        prevSize = getPageSize(page - 1);
        along -= prevSize + pageSpacing;
        page--;

      }
    }

    boolean clamped = false;
    // Reaching a bound counts as clamped even when exactly on it. The first page stops at 0, or
    // horizontally at max(0, (size - width) / 2), which is 100 for a 600 px page in a 400 px view.
    // The last page stops where its far edge meets the view edge: vertically, min(0, 1000 - 1500)
    // = -500.
    if (page == 0) {
      final int minValue = isHorizontal() ? Math.max(0, (getPageSize(page) - getWidth()) / 2) : 0;
      clamped = along >= minValue;
      if (clamped) along = minValue;
    } else if (page == currentNumberOfPages - 1) {
      final int maxValue = isHorizontal() ? Math.min(0, (getWidth() - getPageSize(page)) / 2)
          : Math.min(0, getHeight() - getPageSize(page));
      clamped = along <= maxValue;
      if (clamped) along = maxValue;
    }

    // Only the scroll axis is rebased: horizontally dy resets to 0; vertically dx passes through
    // unchanged.
    return new ScrollTarget(page,
        isHorizontal() ? along : baseOffsetX,
        isHorizontal() ? 0 : along, clamped);
  }

  final boolean isHorizontal() {
    return scrollStrategy.isHorizontal();
  }

  final int getPageSize(final int page) {
    // Uses the shared scratchRectangle, so the size must be read before another call reuses it.
    return getRectangleSize(getPageRectangle(page, scratchRectangle));
  }

  private int getRectangleSize(final PRectangle r) {
    return isHorizontal() ? r.width : r.height;
  }

  final float chooseAxisValue(final float x, final float y) {
    return isHorizontal() ? x : y;
  }

  @Override
  public final TouchDispatcher.State zoneStateFor(final TouchInfo tail) {
    return TouchDispatcher.State.PageView;
  }

  final void clampVertical(final PRectangle base, final PageTransform pageTransform) {
    // refX is the on-screen top of the page when it is centred and shifted by dy and its own
    // offsetY. A page no taller than the view stays centred. A taller one is pulled back so that
    // no gap shows above or below: with a view height of 1000, a page of 1500, dy 0 and offsetY
    // 300, refX = 500 + 300 - 750 = 50, so offsetY becomes 250.
    final float refX = getHeight() / 2 + dy + pageTransform.offsetY - base.height / 2;

    if (base.height <= getHeight()) {
      pageTransform.offsetY = 0;
      return;
    }

    if (refX > 0) {
      pageTransform.offsetY -= refX;
    }
    final float r = base.height + refX;
    if (r < getHeight()) {
      pageTransform.offsetY -= r - getHeight();
    }
  }

  @Override
  public void onPause() {

  }

  @Override
  public void switchToBitmap(final boolean animate) {
  }

  public void notifyPageMovementIfNeeded() {
    // Reports a move at most once per flag. Clearing the flag also stops onDraw from requesting
    // new tiles until a later scroll or page reset sets it again.
    if (pageMovePending) {
      if (pageTurnListener != null) {
        pageTurnListener.onPageMoved();
      }
      pageMovePending = false;
    }
  }

  public void setTouchDispatcher(final TouchDispatcher touchDispatcher) {
    this.touchDispatcher = touchDispatcher;
  }

  /**
   * Returns the bounds of the specified page, scaled by its zoom level.
   *
   * @param page the target page index.
   * @param dest the object that will be filled with bounds info.
   * @return the destination object filled with the page bounds.
   */
  @Deprecated
  final PRectangle getPageRectangle(final int page, final PRectangle dest) {
    // Without a presenter, it returns a new empty rectangle. At a scale within 0.999..1.001, the
    // crop presenter's bounds are returned unscaled; otherwise dest gets the scaled size at origin
    // 0,0, e.g. 400×600 at 1.5 gives 600×900.
    if (presenter == null) return new PRectangle();
    final PRectangle base = presenter.getCropPresenter().getPageTile(page).getBounds();
    final float scale = scrollStrategy.getPageScale(page);
    if (scale > 0.999f && scale < 1.001f) {
      return base;
    }
    // Callers that keep no rectangle of their own pass null and get a new one.
    return PageRectUtils.setBounds(dest != null ? dest : new PRectangle(), 0, 0,
        (int) (base.width * scale), (int) (base.height * scale));
  }

  final PageTile getPageDimensions(final int page) {
    // Without a presenter, it returns a 1×1 tile so callers can still compute sizes.
    if (presenter == null) return new PageTile(1, 1);
    final PageTile base = presenter.getCropPresenter().getPageTile(page);
    final float scale = scrollStrategy.getPageScale(page);
    if (scale > 0.999f && scale < 1.001f) {
      return base;
    }
    // Page size and crop edges are all scaled by the same factor: at scale 2, a crop from 10 to
    // 390 becomes 20 to 780.
    final int pageWidth = (int) (base.width * scale);
    final int pageHeight = (int) (base.height * scale);
    final int x = (int) (base.left * scale);
    final int y = (int) (base.top * scale);
    final int width = (int) (base.right * scale);
    final int height = (int) (base.bottom * scale);
    return new PageTile(pageWidth, pageHeight, x, y, width, height);
  }

  @Override
  public void setEmptySpace(final EmptySpaceView emptySpace) {
    // This view gives the empty-space view no bitmap.
    emptySpace.setBitmap(null);
  }

  @Override
  public void onFitChanged(FitMode fitMode) {
    // Re-selecting the same fit does nothing; any other value may change the scroll direction.
    if (fitMode == this.fitMode) return;
    this.fitMode = fitMode;
    adjustPageSpacing();
    updateFitMode();
  }

  public void adjustPageSpacing() {
  }

  private void updateFitMode() {
    if (fitMode == null) return;
    switch (fitMode) {
      case FIT_BOTH:
      case NONE:
        // FIT_BOTH and NONE give a vertical ribbon in a landscape view and a horizontal one in a
        // portrait view. Other fit values keep the current strategy, but the offsets are still
        // reset. The listener is told of both a move and a turn end so that dependents refresh.
        scrollStrategy = getWidth() > getHeight() ? new VerticalScrollStrategy(this) : new HorizontalScrollStrategy(this);
        break;
      case FIT_HORIZONTAL:
        scrollStrategy = new VerticalScrollStrategy(this);
        break;
      case FIT_VERTICAL:
        scrollStrategy = new HorizontalScrollStrategy(this);
    }
    dx = dy = 0;
    invalidate();

    if (pageTurnListener != null) {
      pageTurnListener.onPageMoved();
      pageTurnListener.onPageTurnEnded();
    }
    cancelAnimation();
  }

  @Override
  public final TouchInfo getTouchInfoAt(final int px, final int py) {
    // The strategy maps the view point to a page and a point in the cropped page; adding the crop
    // origin moves it into uncropped page space, so hit.x 50 with crop left 20 gives 70.
    final PagePosition hit = scrollStrategy.locatePoint(px, py);
    final PageTile pt = getPageDimensions(hit.page);
    final PageTile r = new PageTile(pt.width, pt.height);
    final int pageAbsoluteX = hit.x + pt.left;
    final int pageAbsoluteY = hit.y + pt.top;
    PageModel pageModel = presenter != null ? presenter.getPageModel(hit.page) : null;
    return new TouchInfo(hit.page, 0, 0, pageModel, px, py, pageAbsoluteX, pageAbsoluteY, r, pageAbsoluteX, pageAbsoluteY, pt);
  }

  @Override
  public void highlightScroll(final int pageNumber, final PPoint p) {
    // With no presenter, the reported origin is 0,0.
    if (presenter == null) {
      p.x = p.y = 0;
      return;
    }
    // The page origin minus its crop offset is where the uncropped page's 0,0 would lie on screen.
    scrollStrategy.getPageOrigin(pageNumber, p);
    final PageTile dimensions = getPageDimensions(pageNumber);
    p.translate(-dimensions.left, -dimensions.top);
  }

  public void setAnnotationRenderer(final AnnotationRenderer x) {
    annotationRenderer = x;
  }

  @Override
  public void onPageTileAdded(final PageBitmap pageBitmap) {
    // The finished tile is only flagged here; the next onDraw composites it into a pooled bitmap.
    renderStates.put(pageBitmap.index, PageState.RequiresRefresh);
    invalidate();
  }

  @Override
  public void newEventComing() {
  }

  @Override
  public final boolean handleTap(final int x, final int y) {
    final TouchInfo info = getTouchInfoAt(x, y);
    if (info.pageModel == null) return false;
    // A tap toggles the bookmark only within 64 dp of the top and of the right edge: the view edge
    // in vertical mode, the page's tile width in horizontal mode. With density 2 and a view width
    // of 1080 in vertical mode, that means y <= 128 and x > 952.
    final int b = 64;
    final int maxMargin = ScreenUtils.dpToPx(b);
    if (y > maxMargin) return false;
    boolean result;
    if (!isHorizontal()) {
      result = x > getWidth() - maxMargin;
    } else {
      result = info.pageX > info.tile.getWidth() - maxMargin;
    }
    if (result) {
      presenter.getAnnotationPresenter().toggleBookmark(info.pageModel);
    }
    return result;
  }

  @Override
  public final PageTile getPageModelAt(final int i) {
    // The argument is not used; the result is always the current page's scaled size, without crop
    // offsets.
    final int index = currentPage;
    final PageTile pt = getPageDimensions(index);
    return new PageTile(pt.width, pt.height);
  }

  @Override
  public final PageTile getCurrentTile() {
    return getPageModelAt(-1);
  }

  @Override
  public final Bitmap getBitmap() {
    // A new bitmap owned by the caller, pre-filled with light grey, with the whole view drawn into
    // it.
    final Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
    result.eraseColor(0xffefefef);
    draw(new Canvas(result));
    return result;
  }

  @Override
  public final boolean isTtsActive() {
    return true;
  }

  @Override
  public final boolean isCurlActive() {
    return false;
  }

  @Override
  public final boolean isZoomEnabled() {
    return true;
  }

  @Override
  public final boolean isSideZoneEnabled() {
    return true;
  }

  public void setPageTurnListener(final PageView.PageTurnListener pageTurnListener) {
    this.pageTurnListener = pageTurnListener;
  }

  @Override
  public final boolean isDoublePage() {
    return false;
  }

    public final boolean isZoomable() {
    return true;
  }

  @Override
  public final int getCurrentPageIndex() {
    return currentPage;
  }

  @Override
  public final int getColumnCount() {
    return 1;
  }

    public final boolean isReflowable() {
    return false;
  }

  @Override
  public final SelectionEditorView.LayoutProvider getLayoutProvider() {
    return this;
  }

  public void addToDx(final float other) {
    // Raw offset changes: unlike scrollBy, these neither change pages nor clamp.
    this.dx += other;
  }

  public void addToDy(final float other) {
    this.dy += other;
  }

  public void setDx(float dx) {
    this.dx = dx;
  }

  public void setDy(float dy) {
    this.dy = dy;
  }

    public final long getRefreshDelay() {
    return 75;
  }

  @Override
  public void onSizeChanged() {
  }

  @Override
  public void setBackgroundColor(final int color) {
  }

  public void setAnimationRunnable(final TimedAnimation runnable) {
    // Unlike scrollToPosition, this neither cancels the previous animation nor posts the new one;
    // onDraw advances whatever is stored.
    this.animation = runnable;
  }

  /**
   * A single instance reused for each page in onDraw; it carries the page's bitmap and the model
   * that goes with it.
   */
  private static final class PageBitmapHolder {
    public Bitmap bitmap;
    public Bookmark2 page;
  }

  /**
   * Releases the pages in the half-open range [from, to) and skips indexes outside the document,
   * so callers can pass unclamped bounds. For each page, it drops the transform, the render task,
   * the pooled copy, the tile and the presenter's tile. A page drawn straight from its source
   * bitmap has no entry in pageBitmaps, so nothing is pooled for it.
   */
  private void recyclePages(final int from, final int to) {
    int i;
    for (i = from; i < to; i++) {
      if (i < 0 || i >= pageCount) continue;
      pageTransforms.remove(i);
      presenter.releaseRenderTask(i);

      final Bitmap pageBitmap = pageBitmaps.get(i);
      if (pageBitmap != null) {
        recycleBitmap(pageBitmap);
      }
      pageBitmaps.remove(i);
      final PageTileBitmap tileBitmap = tileBitmaps[i];
      if (tileBitmap != null) {
        tileBitmap.recycle();
      }
      tileBitmaps[i] = null;
      pageTilePresenter.releaseTile(i);
    }
  }
}
