/*
 * Turns multi-touch events into pinch zoom through Android's ScaleGestureDetector. handleTouch
 * records the pointer count, clears any pending scale and feeds the event to the detector. onScale
 * stores the latest factor and focus, and a later applyZoom hands them to the view's scroll
 * strategy and redraws. A gesture begins only with two or more pointers, and detector exceptions
 * are logged, not rethrown.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class PinchZoomHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener implements GestureHandler
{

	private ZoomablePageView view;

	public PinchZoomHandler(ZoomablePageView view, Context context)
	{
		this.view = view;
		detector = new ScaleGestureDetector(context, this);
	}

	private final class ScaleGesture
	{
		private ScaleGesture(float s, float x, float y)
		{
			factor = s;
			focusX = x;
			focusY = y;
		}

		final float factor;

		final float focusX;

		final float focusY;
	}

	private final ScaleGestureDetector detector;

	private int pointerCount;

	/**
	 * Set by onScale and consumed by applyZoom; every touch event resets it, so applyZoom only
	 * sees a scale produced by the latest event.
	 */
	private ScaleGesture pendingScale;

	@Override
	public final boolean onScale(ScaleGestureDetector detector)
	{
		view.notifyPageMovementIfNeeded();
		pendingScale = new ScaleGesture(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}

	@Override
	public final boolean applyZoom()
	{
		if (null == pendingScale)
			return false;

		view.dirty = false;
		view.forceRedraw = false;

		view.scrollStrategy.zoomAt(pendingScale.factor, pendingScale.focusX, pendingScale.focusY);

		view.invalidate();
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector)
	{
		// pointerCount comes from the event being processed, so a single-finger event never starts
		// a scale gesture.
		return pointerCount >= 2;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector)
	{
		super.onScaleEnd(detector);
		view.invalidate();
	}

	@Override
	public final void handleTouch(MotionEvent event)
	{
		pointerCount = event.getPointerCount();
		pendingScale = null;

		try
		{
			detector.onTouchEvent(event);
		}
		catch (Exception e)
		{
			Log.e("ZoomScaleManagerImpl", "" + e.getMessage(), e);
		}
	}

	@Override
	public final boolean isScaling()
	{
		return detector.isInProgress();

	}
}
