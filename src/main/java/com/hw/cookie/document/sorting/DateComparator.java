/*
 * Orders objects by the date a subclass returns from getDate, with a null date first, via
 * NaturalComparator.compareValues. text() formats the date with one short-style format shared by
 * all instances, and sortKey() repeats it, so values group by displayed day.
 */
package com.hw.cookie.document.sorting;

import com.hw.jpaper.util.FormatCache;

import java.text.DateFormat;
import java.util.Date;

/**
 * Base {@link java.util.Comparator} for Objects by date, null first.
 * 
 * @param <T>
 *            The sorted objects.
 */
public abstract class DateComparator<T> extends NamedComparator<T> {

	/**
	 * A single static DateFormat serves every instance and subclass. DateFormat keeps internal
	 * state while formatting.
	 */
	private static DateFormat dateFormat = FormatCache.getInstance().getDateStyleFormat(DateFormat.SHORT);

	private NaturalComparator<Date> naturalComparator = new NaturalComparator<Date>();

	@Override
	public int compare(T a1, T a2) {
		return NaturalComparator.compareValues(getDate(a1), getDate(a2));
	}

	@Override
	public final String text(T a) {
		Date date = getDate(a);
		// A missing date shows as an empty label.
		if (date == null)
			return "";

		synchronized (this) {
			return dateFormat.format(date);
		}
	}

	@Override
	public final String sortKey(T a) {
		return text(a);
	}

	public abstract Date getDate(T a);
}
