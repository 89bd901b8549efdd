/*
 * Immutable pair of a scroll offset and a time value, passed into and returned from adjustScroll.
 */
package com.ixrovel.android.reader.views.zoomable;

public final class ScrollResult
{
	public final int offset;

	public final long time;

	public ScrollResult(int offset, long time)
	{
		this.offset = offset;
		this.time = time;
	}
}
