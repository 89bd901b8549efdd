/*
 * Layout-specific behaviour of the zoomable page view: mapping between view points and page
 * positions, placing pages, zoom and tap handling, and scroll correction. The horizontal
 * implementation stores zoom per page, while the vertical one shares a single zoom.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.view.MotionEvent;

import com.hw.jpaper.util.PPoint;

public interface ScrollStrategy
{
	public float getPageScale(int page);

	public ScrollResult adjustScroll(ScrollResult result);

	public PagePosition locatePoint(float x, float y);

	public void zoomAt(float factor, float x, float y);

	public void onDoubleTap(int tapX, int tapY);

	public void getPageOrigin(int page, PPoint point);

	public void onSingleTap(MotionEvent event);

	public boolean isHorizontal();

	public void snapToBounds();
}
