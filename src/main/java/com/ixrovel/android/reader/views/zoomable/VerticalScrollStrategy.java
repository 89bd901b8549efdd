/*
 * Stacks pages in a vertical column with one zoom shared by all pages. dy is the top of the
 * current page and dx shifts the column sideways; locatePoint and getPageOrigin walk page by page
 * from the current one, adding each height plus spacing. Zoom changes keep the pinch or tap point
 * fixed, and snapToBounds then stops the page edges from leaving a horizontal gap. A double tap
 * toggles between unzoomed and a presenter-chosen region zoom, animated through TimedAnimation.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.util.Log;
import android.view.MotionEvent;

import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.presenters.async.PageRenderPresenter;
import com.ixrovel.util.MathUtils;

public final class VerticalScrollStrategy implements ScrollStrategy
{

	private static String logTag = "VerticalScrollStrategy";

	public VerticalScrollStrategy(ZoomablePageView view)
	{
		this.view = view;
		zoom = 1.0f;
	}

	private ZoomablePageView view;

	/**
	 * Zoom shared by every page; zoomAt clamps it to 1..10, and the double-tap animation sets it
	 * to the computed target.
	 */
	private float zoom;

	private PagePosition locateFromOffset(float x, float y)
	{
		return locatePoint(x, y);
	}

	/**
	 * Walks up while y is above the current top edge, then down while y is below the page bottom,
	 * keeping that page's top in offset. x is measured from the page centred in the view plus dx,
	 * and both coordinates are clamped into the page; e.g. view 1000, page 800 and dx 0 map x=50
	 * to 0.
	 */
	@Override
	public final PagePosition locatePoint(float x, float y)
	{
		int page = view.currentPage;
		PRectangle pageSize;

		float offset = view.dy;
		while (y < offset && page > 0)
		{
			page--;
			pageSize = view.getPageRectangle(page, null);
			offset -= pageSize.height + view.pageSpacing;
		}

		pageSize = view.getPageRectangle(page, null);
		// Walks down while the point is below the page bottom; the loop stops at the last
		// page.
		while (y > offset + pageSize.height && page < view.pageCount - 1)
		{
			offset += pageSize.height + view.pageSpacing;
			page++;
			pageSize = view.getPageRectangle(page, null);
		}

		float offsetX = view.dx;

		PRectangle pageRectangle = pageSize;

		x = MathUtils.clamp(x - ((view.getWidth() - pageRectangle.width) / 2 + offsetX), 0, pageRectangle.width - 1);
		y = MathUtils.clamp(y - offset, 0, pageRectangle.height - 1);

		return new PagePosition(page, (int) x, (int) y);
	}

	/**
	 * Multiplies zoom by a fit-to-width factor that enlarges a page narrower than the view but
	 * never shrinks a wider one; e.g. view 1080, page 540 and zoom 1.5 give 3. Without a presenter
	 * only zoom is returned.
	 */
	@Override
	public final float getPageScale(int page)
	{
		final PageRenderPresenter presenter = view.presenter;
		float scale = 1.0f;

		if (presenter != null)
		{
			final PRectangle pageBounds = presenter.getCropPresenter().getPageTile(page).getBounds();
			float scaleWidth = (float) view.getWidth() / pageBounds.width;
			// Fit to the view width only when that enlarges the page
			if (!(scaleWidth < 1.001f))
			{
				scale = scaleWidth;
			}
		}
		return zoom * scale;
	}

	/**
	 * Uses the same fixed-point rule as the horizontal strategy, but both corrections go into dx
	 * and dy. x is measured from the view centre plus dx, and y from the current page top.
	 */
	@Override
	public final void zoomAt(float factor, float x, float y)
	{
		final float newZoom = MathUtils.clamp(factor * zoom, 1f, 10f);
		final float scale = newZoom / zoom;

		// Adjust position so the current point in the page keeps its position
		x -= view.getWidth() / 2 + view.dx;
		// E.g. with the focus 200 right of centre and zoom going from 1 to 2, dx changes by 200 -
		// 400 = -200.
		view.addToDx(x - x * scale);
		y -= view.dy;
		view.addToDy(y - y * scale);

		zoom = newZoom;
		snapToBounds();
	}

	/**
	 * Adjusts only dx, leaving dy untouched. E.g. view 1000, page 1500 and dx 400 would put the
	 * left edge at 150, so dx drops by 150 to 250.
	 */
	@Override
	public final void snapToBounds()
	{

		PRectangle pageRectangle = view.getPageRectangle(view.currentPage, null);

		float centerOffsetX = view.dx + ((view.getWidth() - pageRectangle.width) / 2);

		// Keep the page edges from leaving a gap inside the view
		if (centerOffsetX > 0)
		{
			view.addToDx(-centerOffsetX);
		}

		centerOffsetX = pageRectangle.width + centerOffsetX;
		if (centerOffsetX < view.getWidth())
			view.addToDx(-(centerOffsetX - view.getWidth()));
	}

	/**
	 * When zoomed, this animates back to zoom 1 with dx 0 and dy chosen so the tapped row stays in
	 * place; e.g. y 600, dy 100 and zoom 2 give dy 350, and the row sits at 350 + 250 = 600.
	 * Otherwise it asks the presenter for a zoom region on the tapped page.
	 */
	@Override
	public final void onDoubleTap(int x, int y)
	{
		Log.i(logTag, "On double tap " + x + ", " + y);
		if (zoom >= 1.001f)
		{
			final float offsetY = y - view.dy;
			animateTo(1.0f, 0, view.dy + offsetY - offsetY / zoom);
		}
		else
		{
			PagePosition position = locateFromOffset(x, y);

			PageTile pageTile = view.getPageDimensions(position.page);
			view.presenter.requestZoomRegion(position.page, pageTile, position.x, position.y, new ZoomRegionListener()
			{

				@Override
				public void setZoomRegion(PRectangle rectangle)
				{
					if (null != rectangle)
					{
						rectangle.x -= pageTile.left;
						rectangle.y -= pageTile.top;
					}

					float centerX = x + view.dx;
					float newZoom;
					if (null != rectangle)
					{
						final int rectangleWidth = rectangle.width != 0 ? rectangle.width : 1;
						// Fits the region to the view width minus margins: four spacings when the
						// view is wider than tall, otherwise two. E.g. width 1920, spacing 20 and
						// region 920 give (1920-80)/920 = 2.
						newZoom = (float) (view.getWidth() - (view.getWidth() > view.getHeight() ? view.pageSpacing * 4 : view.pageSpacing * 2)) / rectangleWidth;
						centerX = rectangle.x + rectangleWidth / 2;
					}
					else
					{
						newZoom = 1.5f;
					}

					// Computes the dx that brings centerX to the view centre at the new zoom; e.g.
					// width 1000, zoom 2 and centre 300 give 1000 - 600 = 400.
					final float newDx = view.getWidth() * newZoom / 2 - centerX * newZoom;

					final float offsetY = y - view.dy;
					// The tapped row's distance below dy is scaled by newZoom, so dy' + offsetY *
					// newZoom equals y and the row stays put.
					animateTo(newZoom, newDx, view.dy + offsetY - offsetY * newZoom);
				}
			});
		}
	}

	/**
	 * Interpolates zoom, dx and dy from values captured at construction, after any running
	 * animation is cancelled, and calls snapToBounds on every frame.
	 */
	private void animateTo(final float newZoom, final float newDx, final float newDy)
	{
		view.cancelAnimation();
		view.setAnimationRunnable(new TimedAnimation(view, view.getAnimationDuration())
		{
			private final float startZoom = zoom;

			private final float startDx = view.dx;

			private final float startDy = view.dy;

			@Override
			public final void applyProgress(double alpha)
			{
				zoom = MathUtils.interpolate((float) alpha, startZoom, newZoom);

				float tmpDx = MathUtils.interpolate((float) alpha, startDx, newDx);
				view.setDx(tmpDx);

				float finalDy = MathUtils.interpolate((float) alpha, startDy, newDy);
				view.setDy(finalDy);
				snapToBounds();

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
	 * Walks from the current page, whose top is dy, adding or subtracting each intervening page's
	 * height plus spacing; x centres the page in the view and then adds dx. E.g. dy 0, current
	 * height 1200 and spacing 16 put the next page's top at 1216.
	 */
	@Override
	public final void getPageOrigin(int page, PPoint out)
	{
		float offsetY = view.dy;
		int pageSpacing;
		int tmpPage = view.currentPage;
		for (; page < tmpPage; tmpPage--)
		{
			pageSpacing = view.pageSpacing;
			offsetY -= view.getPageRectangle(tmpPage - 1, null).height + pageSpacing;
		}
		for (; page > tmpPage; tmpPage++)
		{
			pageSpacing = view.pageSpacing;
			offsetY += pageSpacing + view.getPageRectangle(tmpPage, null).height;
		}

		float offsetX = view.dx;

		final PRectangle pageSize = view.getPageRectangle(tmpPage, null);

		out.x = (int) (offsetX + (view.getWidth() - pageSize.width) / 2);
		out.y = (int) offsetY;
	}

	/**
	 * Results pass through unchanged, with no page snapping or edge limiting in vertical mode.
	 */
	@Override
	public final ScrollResult adjustScroll(ScrollResult result)
	{
		return result;
	}

	@Override
	public final boolean isHorizontal()
	{
		return false;
	}
}
