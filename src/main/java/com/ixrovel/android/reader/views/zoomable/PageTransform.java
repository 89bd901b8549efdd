/*
 * Per-page zoom and pan state; a new instance means the page is unzoomed and unshifted.
 */
package com.ixrovel.android.reader.views.zoomable;

public final class PageTransform
{
	public float zoom = 1.0f;

	public float offsetX = 0.0f;

	public float offsetY = 0.0f;
}
