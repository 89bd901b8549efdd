/*
 * One sampled point of a stroke: coordinates, pressure and timestamp. The constructor narrows x
 * and y to 16-bit shorts.
 */
package com.hw.jpaper.store.page;

public final class StrokePoint {
	public short x;
	public short y;
	public float pressure;
	public long timestamp;

	public StrokePoint(final int x, final int y, final float pressure, final long timestamp) {
		// The cast keeps only the low 16 bits, so 70000 becomes 4464.
		this.x = (short) x;
		this.y = (short) y;
		this.pressure = pressure;
		this.timestamp = timestamp;
	}
}
