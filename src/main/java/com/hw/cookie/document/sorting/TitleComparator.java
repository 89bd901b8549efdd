package com.hw.cookie.document.sorting;

import com.hw.cookie.document.model.Document2;

/**
 * {@link java.util.Comparator} for {@link Document2}s using their title.
 * 
 * @param <T>
 *            The sorted objects.
 */
public final class TitleComparator<T extends Document2> extends CollatorComparator<T> {

	public TitleComparator(boolean asc, String name) {
		super(asc, name);
	}

	@Override
	public final String text(T a) {
		return a != null ? a.getTitle() : "";
	}

	@Override
	public final String toString() {
		// For example, "order by title DESC" when ascending is false.
		return "order by title " + (ascending ? "ASC" : "DESC");
	}
}
