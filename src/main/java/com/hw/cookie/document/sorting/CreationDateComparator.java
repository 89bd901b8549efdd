package com.hw.cookie.document.sorting;

import com.hw.cookie.document.model.Document2;

import java.util.Date;

/**
 * {@link java.util.Comparator} for {@link Document2}s with creation date.
 * 
 * @param <T>
 *            The sorted objects.
 */
public final class CreationDateComparator<T extends Document2> extends DateComparator<T> {

	@Override
	public final Date getDate(T a) {
		// A null document has no date, so it sorts first.
		return a != null ? a.getCreationDate() : null;
	}
}
