/*
 * Lays pages side by side in a row and maps between view coordinates and page positions for
 * horizontal paging. Each page keeps its own PageTransform (zoom and offsets) in the view's
 * transform map, while the shared view dx moves the whole row. getPageOrigin combines both to
 * place a page, and locateFromOffset, zoomAt, adjustScroll and double-tap handling all build on
 * it. A double tap either animates back to zoom 1, scrolls to a neighbouring page and replays the
 * tap there, or asks the presenter for a zoom region and animates into it. The scratch points and
 * rectangles are reused fields, so any value read from them is overwritten by the next call that
 * fills them.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;

import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.util.MathUtils;

@SuppressLint("LongLogTag")
public final class HorizontalScrollStrategy implements ScrollStrategy
{
	private static String logTag = "HorizontalScrollStrategy";

	private ZoomablePageView view;

	public HorizontalScrollStrategy(ZoomablePageView view)
	{
		this.view = view;
	}

	@Override
	public final void snapToBounds()
	{
		// Only the shared vertical offset is reset here; each page's vertical offset lives in its
		// PageTransform and is limited through clampVertical.
		view.setDy(0.0f);
	}

	/**
	 * Scratch origin filled by locateFromOffset, onDoubleTap and adjustScroll; each of those calls
	 * overwrites it.
	 */
	private final PPoint pageOrigin = new PPoint();

	/**
	 * Scratch rectangle filled inside getPageOrigin while walking page widths.
	 */
	private final PRectangle pageRect = new PRectangle();

	private final PRectangle scratchRect = new PRectangle();

	/**
	 * Maps a view point onto the current page only, clamping it into the page's pixel range; e.g.
	 * with the page origin at x=100 and width 800, x=50 gives 0 and x=1000 gives 799.
	 */
	private PagePosition locateFromOffset(float x, float y)
	{
		getPageOrigin(view.currentPage, pageOrigin);
		final PRectangle pageRectangle = view.getPageRectangle(view.currentPage, scratchRect);

		x = MathUtils.clamp(x - pageOrigin.x, 0, pageRectangle.width - 1);
		y = MathUtils.clamp(y - pageOrigin.y, 0, pageRectangle.height - 1);

		return new PagePosition(view.currentPage, (int) x, (int) y);
	}

	/**
	 * Unlike locateFromOffset, this walks left or right from the current page until it finds the
	 * page containing x, stopping at the first or last page, and it does not clamp, so the result
	 * may fall outside that page.
	 */
	@Override
	public final PagePosition locatePoint(float x, float y)
	{
		int page = view.currentPage;

		final PPoint pageOrigin = new PPoint();
		getPageOrigin(page, pageOrigin);

		while (pageOrigin.x > x && page > 0)
			getPageOrigin(--page, pageOrigin);

		// Only the page width is compared here, so a point in the spacing gap after a page's right
		// edge already moves on to the next page.
		while (x > pageOrigin.x + view.getPageRectangle(page, scratchRect).width && page < view.pageCount - 1)
			getPageOrigin(++page, pageOrigin);

		return new PagePosition(page, (int) x - pageOrigin.x, (int) y - pageOrigin.y);
	}

	/**
	 * Returns the zoom stored for the page; a page that was never zoomed has no transform and
	 * reports 1. In vertical mode it only logs an error and returns 1.
	 */
	@Override
	public final float getPageScale(int page)
	{
		PageTransform pageState = null;
		if (!view.isHorizontal())
		{
			final IllegalStateException exception = new IllegalStateException("Page state doesn't exist in vertical mode");
			Log.e("ZoomablePageView", "" + exception.getMessage(), exception);
		}
		else
		{
			pageState = view.pageTransforms.get(page);
		}
		return pageState == null ? 1.0f : pageState.zoom;
	}

	/**
	 * Applies a pinch factor around a focus point. Zoom is clamped to 1..10, and the applied scale
	 * is the ratio of the new zoom to the old one; e.g. zoom 2 with factor 8 clamps to 10, giving
	 * a scale of 5.
	 */
	@Override
	public final void zoomAt(float factor, float x, float y)
	{
		final PagePosition position = locateFromOffset(x, y);
		final PRectangle pageRect = view.getPageRectangle(position.page, zoomRect);
		final PageTransform pageState = view.getPageState(view.currentPage);
		final float newZoom = MathUtils.clamp(factor * pageState.zoom, 1.0f, 10.0f);
		final float scale = newZoom / pageState.zoom;

		// Adjust position so the current point in the page keeps its position
		{
			// The horizontal correction goes into the shared dx and the vertical correction into
			// the page's own offsetY. With the focus 100px right of the page centre and a scale of
			// 2, dx changes by 100 - 200 = -100, so the focus stays under the finger.
			float position2 = position.x - pageRect.width / 2.0f;
			view.addToDx(position2 - position2 * scale);
		}
		{
			float y1 = position.y - pageRect.height / 2.0f;
			pageState.offsetY += y1 - y1 * scale;
		}
		pageState.zoom = newZoom;

		// Runs last, so the offset is clamped against a rectangle fetched after the new zoom is
		// stored.
		view.clampVertical(view.getPageRectangle(view.currentPage, zoomRect), pageState);
	}

	/**
	 * Scratch rectangle for zoomAt, which fills it twice per call.
	 */
	private final PRectangle zoomRect = new PRectangle();

	/**
	 * When the page is zoomed, this animates back to zoom 1 with no offsets. When it is unzoomed,
	 * a tap beyond the spacing gap on either side scrolls to that neighbour if it is valid, and
	 * does nothing otherwise. A tap on the page asks the presenter for a zoom region. Nothing
	 * happens without a presenter.
	 */
	@Override
	public final void onDoubleTap(int tapX, int tapY)
	{
		if (null == view.presenter)
			return;

		final float scale = getPageScale(view.currentPage);
		view.notifyPageMovementIfNeeded();

		// The threshold sits slightly above 1, so a zoom that has only drifted near 1 counts as
		// unzoomed.
		if (scale >= 1.01f)
		{
			animateTo(1.0f, 0.0f, 0.0f, 0.0f);
		}
		else
		{
			final PageTile pageTile = view.getPageDimensions(view.currentPage);
			getPageOrigin(view.currentPage, pageOrigin);

			final float origin = pageOrigin.x;

			if (tapX < origin - view.pageSpacing)
			{
				if (view.presenter.isPageValid(view.currentPage - 1))
				{
					final int size1 = view.getPageSize(view.currentPage);
					final int size2 = view.getPageSize(view.currentPage - 1);
					final float value1 = view.chooseAxisValue(view.dx, view.dy);
					// Shifts by half of both page sizes plus the spacing, which is the distance
					// between the two page centres; e.g. sizes 800 and 600 with spacing 20 give
					// (20+800+600)/2 = 710.
					scrollToPage(-value1 + (view.pageSpacing + size1 + size2) / 2, tapX, tapY);
					return;
				}
			}
			else if (tapX > origin + pageTile.getWidth() + view.pageSpacing)
			{
				if (view.presenter.isPageValid(view.currentPage + 1))
				{
					final int size1 = view.getPageSize(view.currentPage);
					final int size2 = view.getPageSize(view.currentPage + 1);
					final float value1 = view.chooseAxisValue(view.dx, view.dy);
					scrollToPage(-value1 - (view.pageSpacing + size1 + size2) / 2, tapX, tapY);
					return;
				}
			}
			else
			{
				// Tap x is clamped into the page's horizontal span, so a tap in the spacing gap
				// beside the page zooms at its nearest edge.
				final PagePosition position = locateFromOffset((int) MathUtils.clamp(tapX, origin, origin + pageTile.getWidth() - 1.0f), tapY);
				view.presenter.requestZoomRegion(view.currentPage, pageTile, position.x, position.y, new ZoomRegionListener()
				{

					@Override
					public void setZoomRegion(PRectangle rectangle)
					{
						Log.i(logTag, "Result: " + rectangle);
						if (null == pageTile)
							return;

						if (null != rectangle)
						{
							// Shifts the region by the tile's left and top so it is measured
							// relative to the tile, like position.
							rectangle.x -= pageTile.left;
							rectangle.y -= pageTile.top;
						}

						// The presenter can be cleared before this callback runs, so it is checked
						// again here.
						if (view.presenter == null)
						{
							Log.w(logTag, "zoomTo should not be called. Presenter is null");
							return;
						}

						final PageTransform pageState1 = new PageTransform();
						float newZoom;
						final float currentScale = getPageScale(view.currentPage);
						final PRectangle pageBounds = view.presenter.getCropPresenter().getPageTile(view.currentPage).getBounds();
						final PageTransform pageState = view.getPageState(view.currentPage);

						Log.i(logTag, "Zoom to: " + rectangle);

						int regionCenterX;
						float scale;
						if (null == rectangle)
						{
							// Fallback window is 1/1.5 of the page width, centred on the tap but
							// kept inside the page; e.g. width 900 gives a 600 window whose centre
							// is clamped to 300..600.
							final int regionWidth = (int) (pageBounds.width / 1.5f);
							regionCenterX = MathUtils.clamp(position.x, regionWidth / 2, pageBounds.width - regionWidth / 2);
							scale = 1.5f;
							newZoom = currentScale * scale;
						}
						else
						{
							// A zero width counts as 1 to avoid dividing by zero. The region is
							// fitted to the view width minus spacing on both sides; e.g. view
							// 1080, spacing 20 and region 520 give zoom (1080-40)/520 = 2.
							final int regionWidth = rectangle.width != 0 ? rectangle.width : 1;
							newZoom = (float) (view.getWidth() - view.pageSpacing * 2) / regionWidth;
							regionCenterX = rectangle.x + regionWidth / 2;
							scale = newZoom / currentScale;
						}

						// Page size after the extra scale; it serves as the clamping bounds and
						// for centring.
						PRectangle rectangle2 = new PRectangle(0, 0, (int) (pageBounds.width * scale), (int) (pageBounds.height * scale));

						pageState1.zoom = newZoom;

						{
							// Uses the same fixed-point rule as zoomAt, so the tapped row keeps
							// its height on screen.
							final float centerY = position.y - pageBounds.height / 2.0f;
							pageState1.offsetY = pageState.offsetY + centerY - centerY * scale;
						}

						// Computes the dx that puts the region centre in the middle: half the
						// scaled width minus the scaled centre. E.g. a scaled width of 1800 and
						// centre 300 at scale 2 give 900 - 600 = 300.
						final float newX = rectangle2.width / 2 - regionCenterX * scale;

						view.clampVertical(rectangle2, pageState1);

						// The page's offsetX target is 0, so all horizontal movement goes into dx.
						animateTo(newZoom, newX, 0, pageState1.offsetY);
					}
				});
			}
		}
	}

	/**
	 * Scrolls to the target over the view's animation duration and passes a PageScrollTask that
	 * re-issues onDoubleTap.
	 */
	private void scrollToPage(float dx, int tapX, int tapY)
	{
		final int duration = view.getAnimationDuration();
		view.scrollToPosition((int) dx, duration, new PageScrollTask(this, tapX, dx, tapY));
	}

	/**
	 * Animates the current page's zoom and offsets, and the shared dx, from their present values
	 * to the targets. Start values are captured when the animation object is built, which happens
	 * after any running animation is cancelled. Each frame re-reads the page state and clamps it
	 * vertically, and finishing sets pageMovePending.
	 */
	private void animateTo(final float newZoom, final float newDx, final float newOffsetX, final float newOffsetY)
	{
		view.notifyPageMovementIfNeeded();
		final PageTransform pageState = view.getPageState(view.currentPage);

		view.cancelAnimation();
		view.setAnimationRunnable(new TimedAnimation(view, view.getAnimationDuration())
		{
			private final float startZoom = getPageScale(view.currentPage);

			private final float startDx = view.dx;

			private final float startOffsetX = pageState.offsetX;

			private final float startOffsetY = pageState.offsetY;

			@Override
			public final void applyProgress(double progress)
			{
				float newDx1 = MathUtils.interpolate((float) progress, startDx, newDx);
				float newZoom1 = MathUtils.interpolate((float) progress, startZoom, newZoom);

				final PageTransform pageState2 = view.getPageState(view.currentPage);
				view.setDx(newDx1);
				pageState2.zoom = newZoom1;
				pageState2.offsetX = MathUtils.interpolate((float) progress, startOffsetX, newOffsetX);
				pageState2.offsetY = MathUtils.interpolate((float) progress, startOffsetY, newOffsetY);
				view.clampVertical(view.getPageRectangle(view.currentPage, null), pageState2);
			}

			@Override
			protected final void onFinish()
			{
				view.pageMovePending = true;
			}
		});
		view.post(view.animation);
	}

	@Override
	public final void onSingleTap(MotionEvent event)
	{
		view.touchDispatcher.onSingleTap(event);
	}

	/**
	 * Turns a scroll offset into the final one. On a zoomed current page wider than the view, the
	 * offset is limited so neither page edge moves inside the view. Otherwise, a target fewer than
	 * four pages away becomes a one-page gotoPage and returns null, which callers must handle.
	 */
	@Override
	public final ScrollResult adjustScroll(ScrollResult result)
	{
		int newOffset = result.offset;
		final long duration = result.time;
		final ScrollTarget scrollTarget = view.computeScrollTarget(view.currentPage, view.pageCount, view.dx, view.dy, result.offset, 0.0f);

		final PRectangle pageRect = view.getPageRectangle(view.currentPage, null);

		if (getPageScale(view.currentPage) > 1.0f && scrollTarget.pageIndex == view.currentPage && pageRect.width > view.getWidth())
		{
			getPageOrigin(view.currentPage, pageOrigin);

			final float newPageX = pageOrigin.x + newOffset;
			final float newPageRightX = pageRect.width + newPageX;

			if (newPageX > 0)
			{
				// The left edge would come inside the view; e.g. if the page's left side would
				// land at 50, the offset shrinks by 50.
				newOffset = (int) (newOffset - newPageX);
			}
			else if (newPageRightX < view.getWidth())
			{
				// The right edge would come inside the view, so the page is shifted until its
				// right side lands exactly on the view's right edge.
				newOffset = (int) (newOffset - (newPageRightX - view.getWidth()));
			}
			else
			{
				newOffset = result.offset;
			}
		}
		else
		{
			// A nearby target moves exactly one page whatever its distance, so a fling within
			// three pages does not skip any.
			if (Math.abs(scrollTarget.pageIndex - view.currentPage) < 4)
			{
				if (scrollTarget.pageIndex > view.currentPage)
				{
					view.gotoPage(view.currentPage + 1);
					return null;
				}
				if (scrollTarget.pageIndex < view.currentPage)
				{
					view.gotoPage(view.currentPage - 1);
					return null;
				}
			}

			newOffset = (int) (newOffset - scrollTarget.offsetX);
		}

		return new ScrollResult(newOffset, duration);
	}

	/**
	 * Starts from the current page centred in the view, adds dx and the requested page's offsetX,
	 * then walks one page at a time toward the requested page, adding or subtracting each width
	 * plus spacing. E.g. view 1000, current width 800 and dx 0 put the current page at 100; the
	 * next page, with spacing 20, starts at 920.
	 */
	@Override
	public final void getPageOrigin(int page, PPoint out)
	{
		final PageTransform pageState = view.getPageState(page);

		final int currentPage = view.currentPage;

		final PRectangle referenceRect = view.getPageRectangle(currentPage, pageRect);

		float offsetX = view.getWidth() / 2 + view.dx + pageState.offsetX - referenceRect.width / 2;

		int tmpPage = currentPage;
		for (; page < tmpPage; tmpPage--)
			offsetX -= view.pageSpacing + view.getPageRectangle(tmpPage - 1, pageRect).width;

		for (; page > tmpPage; tmpPage++)
			offsetX += view.pageSpacing + view.getPageRectangle(tmpPage, pageRect).width;

		final PRectangle pageRect = page != view.currentPage ? view.getPageRectangle(tmpPage, this.pageRect) : referenceRect;

		// Vertically each page is centred on its own height, shifted by dy and its own offsetY.
		float offsetY = view.getHeight() / 2 + view.dy + pageState.offsetY - pageRect.height / 2;

		out.x = (int) offsetX;
		out.y = (int) offsetY;
	}

	@Override
	public final boolean isHorizontal()
	{
		return true;
	}
}
