/*
 * Runnable that replays a double tap on a horizontal strategy at baseX plus the truncated deltaX,
 * with baseY.
 */
package com.ixrovel.android.reader.views.zoomable;

final class PageScrollTask implements Runnable
{
	private final HorizontalScrollStrategy owner;

	private final int baseX;

	private final float deltaX;

	private final int baseY;

	@Override
	public final void run()
	{
		owner.onDoubleTap(baseX + (int) deltaX, baseY);
	}

	PageScrollTask(HorizontalScrollStrategy owner, int baseX, float deltaX, int baseY)
	{
		this.owner = owner;
		this.baseX = baseX;
		this.deltaX = deltaX;
		this.baseY = baseY;
	}
}
