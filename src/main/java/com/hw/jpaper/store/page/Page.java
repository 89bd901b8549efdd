/*
 * Holds one page's strokes as an ordered list of Path2 that can be iterated directly. Equality and
 * hashing depend only on that list, so pages with equal paths compare equal whatever their bounds.
 */
package com.hw.jpaper.store.page;

import com.hw.jpaper.util.Bounds;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Page implements Iterable<Path2> {
	public List<Path2> paths = new ArrayList<>();
	private List<Path2> pendingPaths = new ArrayList<Path2>();
	
	/**
	 * Starts inverted, as built by the Bounds no-argument constructor, so the first include takes
	 * the other box's edges.
	 */
	public Bounds bounds = new Bounds();

	public Page() {
	}


	final public void addPath(Path2 pPath) {
		paths.add(pPath);
	}

	@Override
	final public boolean equals(final Object obj) {
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		Page page2 = (Page) obj;
		// True when both pages share one list or the lists are element-wise equal; a null list
		// equals only another null.
		return (this.paths == page2.paths)
			|| (this.paths != null && this.paths.equals(page2.paths));
	}

	@Override
	final public int hashCode() {
		return 219 + (paths != null ? paths.hashCode() : 0);
	}

	public final Iterator<Path2> iterator() {
		return paths.iterator();
	}
}
