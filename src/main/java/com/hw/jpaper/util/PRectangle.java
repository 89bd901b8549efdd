/*
 * Mutable integer rectangle held as an origin plus width and height. It offers tests for overlap,
 * containment and point membership, in-place inflation, and an ordering by y then x for sorting.
 */
package com.hw.jpaper.util;

import android.support.annotation.NonNull;

public class PRectangle implements Comparable {
	public int x;
	public int y;
	public int width;
	public int height;

	private boolean sortByXAscending;

	public PRectangle() {
	}

	public PRectangle(final int x, final int y, final int pW, final int pH) {
		this.x = x;
		this.y = y;
		this.width = pW;
		this.height = pH;
	}

	public PRectangle(final int x, final int y, final int pW, final int pH, final boolean sortByX) {
		this(x, y, pW, pH);
		this.sortByXAscending = sortByX;
	}

	final public void setBounds(final int x, final int y, final int pW, final int pH) {
		this.x = x;
		this.y = y;
		this.width = pW;
		this.height = pH;
	}

	final public void setX(final int x) {
		this.x = x;
	}

	final public void setY(final int y) {
		this.y = y;
	}

	final public int getWidth() {
		return width;
	}

	final public int getHeight() {
		return height;
	}

	final public boolean overlaps(final PRectangle r2) {
		int ra1x = this.width;
		int ra1y = this.height;
		int ra2x = r2.width;
		int ra2y = r2.height;

		// A rectangle with zero or negative width or height never overlaps anything.
		if ((ra2x <= 0) || (ra2y <= 0) || (ra1x <= 0) || (ra1y <= 0))
			return false;

		final int rb1x = this.x;
		final int rb1y = this.y;
		final int rb2x = r2.x;
		final int rb2y = r2.y;

		// After these additions the ra values are the far edges. Each far edge must lie beyond the
		// other rectangle's near edge, so (0,0,10,10) and (10,0,5,5), which only touch, do not
		// overlap. The ra < rb alternatives accept far edges that wrapped past Integer.MAX_VALUE.
		ra2x += rb2x;
		ra2y += rb2y;
		ra1x += rb1x;
		ra1y += rb1y;
		// overflow || intersect
		return ((ra2x < rb2x || ra2x > rb1x) && (ra2y < rb2y || ra2y > rb1y) && (ra1x < rb1x || ra1x > rb2x)
				&& (ra1y < rb1y || ra1y > rb2y));
	}

	final public boolean contains(final PRectangle r2) {
		// Edges are compared inclusively, so two equal rectangles each contain the other.
		return x <= r2.x && y <= r2.y && getRight() >= r2.getRight() && getBottom() >= r2.getBottom();
	}

	final public boolean containsPoint(final int px, final int py) {
		// Edges are inclusive, so (0,0,10,10) contains the point (10,10).
		return x <= px && this.y <= py && (x + width >= px && this.y + height >= py);
	}

	@Override
	public String toString() {
		return "PRectangle" + "[x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + "]";

	}

	final public int getX() {
		return x;
	}

	final public int getY() {
		return y;
	}

	final public int getRight() {
		return x + width;
	}

	final public int getBottom() {
		return y + height;
	}

	/**
	 * Orders by y ascending, then by x descending.
	 */
	@Override
	public int compareTo(@NonNull Object path) {
		// Throws ClassCastException for a non-PRectangle. Equal y with equal x returns 0. Every
		// case not caught above, including a larger y, returns 1.
		final PRectangle path2 = (PRectangle) path;
		if (this.y < path2.y)
			return -1;
		if (this.y == path2.y) {
			if (sortByXAscending) {
				if (x > path2.x)
					return -1;
				if (x == path2.x)
					return 0;
			} else {
				if (x > path2.x)
					return -1;
				if (x == path2.x)
					return 0;
			}
		}
		return 1;
	}

	/**
	 * Moves each side outward by the amount, so (5,5,10,10) inflated by 2 becomes (3,3,14,14). A
	 * negative amount shrinks it, and this is returned for chaining.
	 */
	final public PRectangle inflate(int width) {
		this.x -= width;
		this.y -= width;
		this.width += 2 * width;
		this.height += 2 * width;
		return this;
	}

}
