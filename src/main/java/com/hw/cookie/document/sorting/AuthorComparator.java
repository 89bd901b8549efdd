/*
 * Orders books by their AUTHOR metadata value and, on a tie, by title. Both comparisons use a
 * Collator at SECONDARY strength, so case differences are ignored. text() and sortKey() show the
 * author, or "" for a null book.
 */
package com.hw.cookie.document.sorting;

import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.text.Collator;

public final class AuthorComparator extends NamedComparator {

	private final Collator collator = Collator.getInstance();

	public AuthorComparator(String name) {
		super(name);
		// SECONDARY strength makes letter case alone count as equal, so titles break ties between
		// authors that differ only in case.
		collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public final String text(Object b) {
		return author((BookInfos) b);
	}

	@Override
	public final String sortKey(Object b) {
		return author((BookInfos) b);
	}

	@Override
	public final int compare(Object o1, Object o2) {
		BookInfos b1 = (BookInfos) o1;
		BookInfos b2 = (BookInfos) o2;

		int compare = collator.compare(b1.getMetadataValue(TypeMetadata.AUTHOR), b2.getMetadataValue(TypeMetadata.AUTHOR));
		if (compare == 0)
			compare = collator.compare(b1.getTitle(), b2.getTitle());
		return compare;
	}

	private static String author(BookInfos b) {
		return b != null ? b.getMetadataValue(TypeMetadata.AUTHOR) : "";
	}
}
