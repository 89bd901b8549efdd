/*
 * Base class for time-driven animations of the page view, whose progress runs from 0 at
 * construction to 1 once the duration has passed. Each advance computes the progress, lets the
 * subclass apply it and invalidates the view. It then either reposts itself or, when time is up or
 * the animation was cancelled, clears the view's animation and calls onFinish.
 */
package com.ixrovel.android.reader.views.zoomable;

abstract class TimedAnimation implements Runnable
{
	private ZoomablePageView view;

	protected final long startTime;
	protected final long endTime;

	boolean cancelled;

	public TimedAnimation(ZoomablePageView view, long millis)
	{
		this.view = view;
		startTime = (System.currentTimeMillis());
		endTime = (startTime + millis);
	}

	public final void advance()
	{
		long now = System.currentTimeMillis();

		double alpha = (double) (now - startTime) / (endTime - startTime);

		// Progress is capped at 1, so a late frame still lands exactly on the target values.
		applyProgress(alpha > 1.0d ? 1.0d : alpha);

		view.invalidate();

		if (now >= endTime || cancelled)
		{
			view.setAnimationRunnable(null);
			onFinish();
		}
		else
		{
			view.post(this);
		}
	}

	@Override
	public void run()
	{
		view.invalidate();
	}

	protected abstract void applyProgress(double alpha);

	protected void onFinish()
	{}
}
