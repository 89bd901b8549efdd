/*
 * Touch gesture contract: feed motion events, query whether scaling is in progress, then apply any
 * pending zoom.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.view.MotionEvent;

public interface GestureHandler
{
	public void handleTouch(MotionEvent event);

	public boolean isScaling();

	public boolean applyZoom();
}
