package com.hw.cookie.document.sorting;

/**
 * <code>Comparator</code> for {@link Comparable} objects, null first.
 * 
 * @param <T>
 *            The sorted objects.
 */
public final class NaturalComparator<T extends Comparable<T>> extends NamedComparator {

	/**
	 * Apply the natural ordering to the given objects, null first.
	 * 
	 * @param a1
	 *            first object to compare
	 * @param a2
	 *            the second object to compare
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public final int compare(Object a1, Object a2) {
		return compareValues((Comparable) a1, (Comparable) a2);
	}

	/**
	 * Nulls come first: compareValues(null, x) is -1, compareValues(x, null) is 1, and two nulls
	 * are 0.
	 */
	public static int compareValues(Comparable o1, Comparable o2) {
		if (o1 == null && o2 == null)
			return 0;
		else if (o1 == null)
			return -1;
		else if (o2 == null)
			return 1;
		else
			return o1.compareTo(o2);
	}

	@Override
	public final String sortKey(Object o) {
		return asString((Comparable) o);
	}

	@Override
	public final String text(Object a) {
		return asString((Comparable) a);
	}

	private static String asString(Comparable o) {
		return o == null ? "" : o.toString();
	}

}
