/*
 * Runnable that hides the page view's lock indicator by first clearing its background drawable and
 * then setting it gone.
 */
package com.ixrovel.android.reader.views.zoomable;

import android.graphics.drawable.Drawable;

import com.ixrovel.android.utils.ViewUtils;

final class HideIndicatorTask implements Runnable
{
	private final ZoomablePageView view;

	@Override
	public final void run()
	{
		ViewUtils.setBackgroundDrawable(view.lockView, (Drawable) null);
		ViewUtils.setGone(view.lockView);
	}

	HideIndicatorTask(ZoomablePageView view)
	{
		this.view = view;
	}
}
