package com.hw.cookie.document.sorting;

import com.hw.cookie.document.model.Document2;

import java.util.Date;

/**
 * {@link java.util.Comparator} for {@link Document2}s with modification date.
 * 
 * @param <T>
 *            The sorted objects.
 */
public final class ModificationDateComparator<T extends Document2> extends DateComparator<T> {

	@Override
	public final Date getDate(T a) {
		// A null document yields a null date and sorts first.
		return a != null ? a.getLastEdit() : null;
	}
}
