/*
 * Base comparator carrying a display name. By default sortKey repeats text and sort is a stable
 * Collections.sort using this comparator.
 */
package com.hw.cookie.document.sorting;

import java.util.Collections;
import java.util.List;

public abstract class NamedComparator<T> implements LabeledComparator<T> {

	private final String name;

	public NamedComparator() {
		// The no-argument form leaves the name empty.
		this("");
	}

	public NamedComparator(String name) {
		this.name = name;
	}

	@Override
	public String sortKey(T obj) {
		return text(obj);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public void sort(List<T> l) {
		Collections.sort(l, this);
	}
}
