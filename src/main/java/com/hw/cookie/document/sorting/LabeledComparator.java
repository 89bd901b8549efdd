package com.hw.cookie.document.sorting;

import java.util.Comparator;
import java.util.List;

/**
 * Comparators with string representation.
 */
public interface LabeledComparator<T> extends Comparator<T> {

	/**
	 * @return the compared objects textual representation.
	 */
	String text(T o);

	/**
	 * Returns the key used for sorting the objects from {@link #text(Object)}. Objects are first sorted according to their keys and then those with the same
	 * keys are compared between them.
	 * 
	 * @return the object key used for sorting.
	 */
	String sortKey(T o);

	/**
	 * @return the comparator's name
	 */
	String getName();

	/**
	 * Sorts the extended list by calling Collections.sort() by default.
	 * @param list
	 * @see java.util.Collections
	 */
	void sort(List<T> list);

}
