/*
 * One stroke: an ordered list of StrokePoint with a stroke width (default 1) and a colour (default
 * black). Points are appended in order, and equality and hashing combine points, width and colour.
 */
package com.hw.jpaper.store.page;

import com.hw.jpaper.ArgbColor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Path2 implements Iterable<StrokePoint> {

	final public List<StrokePoint> points = new ArrayList<>();
	public int strokeWidth = 1;
	public ArgbColor colour = ArgbColor.BLACK;

	final public void addPoint(final StrokePoint pStrokePoint) {
		points.add(pStrokePoint);
	}

	final public int pointCount() {
		return points.size();
	}

	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		Path2 path2 = (Path2) obj;
		// ArgbColor does not override equals, so colours match only when they are the same object.
		// Points are likewise compared with StrokePoint's inherited equals.
		return (this.points == path2.points || this.points.equals(path2.points))
				&& this.strokeWidth == path2.strokeWidth
				&& (this.colour == path2.colour || (this.colour != null && this.colour.equals(path2.colour)));
	}

	@Override
	public int hashCode() {
		// Chains the points hash, the width and the colour's identity hash with multiplier 37,
		// starting from 7.
		return ((((7 * 37 + this.points.hashCode()) * 37 + this.strokeWidth) * 37)
				+ (this.colour != null ? colour.hashCode() : 0));
	}

	public Iterator<StrokePoint> iterator() {
		return points.iterator();
	}
}
