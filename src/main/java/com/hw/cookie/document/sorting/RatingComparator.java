/*
 * Orders books by rating value ascending, then by title using case-sensitive String.compareTo.
 * text() and sortKey() give a label such as "4/5", or "" when the book or its rating is missing.
 */
package com.hw.cookie.document.sorting;

import com.hw.cookie.ebookreader.model.BookInfos;

public final class RatingComparator extends NamedComparator {

	public RatingComparator(String name) {
		super(name);
	}

	@Override
	public final String text(Object b) {
		return ratingLabel((BookInfos) b);
	}

	@Override
	public final String sortKey(Object b) {
		return ratingLabel((BookInfos) b);
	}

	@Override
	public final int compare(Object o1, Object o2) {
		BookInfos b1 = (BookInfos) o1;
		BookInfos b2 = (BookInfos) o2;

		// Ordering uses getRatingValue, while the label uses getRating, which may be null.
		int compare = Integer.valueOf(b1.getRatingValue()).compareTo(b2.getRatingValue());
		if (compare == 0)
			compare = b1.getTitle().compareTo(b2.getTitle());
		return compare;
	}

	private static String ratingLabel(BookInfos b) {
		if (b != null) {
			Integer rating = b.getRating();
			if (rating != null)
				return rating + "/5";
		}
		return "";
	}
}
