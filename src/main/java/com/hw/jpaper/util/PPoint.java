/*
 * Mutable integer point with setters, in-place translation, value-based equality and a "(x;y)"
 * string form.
 */
package com.hw.jpaper.util;

public class PPoint {
	public int x;
	public int y;

	public PPoint() {
	}

	public PPoint(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public final void setLocation(final int pX, final int pY) {
		x = pX;
		y = pY;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	/**
	 * Adds the offsets in place, so (2;3) translated by (1,-5) becomes (3;-2).
	 */
	public final void translate(final int pX, final int pY) {
		x += pX;
		y += pY;
	}

	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		PPoint dp = (PPoint) obj;
		return (this.x == dp.x) && (this.y == dp.y);
	}

	@Override
	public int hashCode() {
		// The hash of (1,2) is (67*5+1)*67+2 = 22514.
		int hash = 5;
		hash = 67 * hash + x;
		hash = 67 * hash + y;
		return hash;
	}

	@Override
	public String toString() {
		return "(" + x + ";" + y + ")";
	}
}
