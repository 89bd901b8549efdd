/*
 * Runnable that makes the page view's lock indicator visible; HideIndicatorTask reverses it.
 */
package com.ixrovel.android.reader.views.zoomable;

import com.ixrovel.android.utils.ViewUtils;

final class ShowIndicatorTask implements Runnable
{
	private final ZoomablePageView view;

	@Override
	public final void run()
	{
		ViewUtils.setVisible(view.lockView);
	}

	ShowIndicatorTask(ZoomablePageView view)
	{
		this.view = view;
	}
}
