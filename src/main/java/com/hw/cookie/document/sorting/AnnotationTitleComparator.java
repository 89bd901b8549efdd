package com.hw.cookie.document.sorting;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.util.StringUtils;

import java.text.Collator;

/** for sort in Annotation Title mode */
public final class AnnotationTitleComparator extends NamedComparator {

	private final AnnotationComparator.BookInfosProvider bookInfosProvider;
	private final Collator collator;

	public AnnotationTitleComparator(AnnotationComparator.BookInfosProvider bookInfosProvider, String name) {
		super(name);
		this.bookInfosProvider = bookInfosProvider;

		collator = Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public final String text(Object o) {
		return title((Annotation) o);
	}

	@Override
	public final String sortKey(Object o) {
		final String key = title((Annotation) o);
		// Same key rule as CollatorComparator: empty titles give an empty key.
		return key == null || key.length() == 0 ? "" : org.apache.commons.lang.StringUtils.abbreviate(key, 16);
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Annotation a1 = (Annotation) o1;
		Annotation a2 = (Annotation) o2;

		int compare = collator.compare(title(a1), title(a2));
		// Equal titles fall back to the id so that different annotations do not compare as equal.
		if (compare == 0)
			// Tie-break on id
			return a1.id.compareTo(a2.id);
		else
			return compare;
	}

	/**
	 * Title order of preference: the user title; if StringUtils.isBlank holds for it, the highlight text
	 * via StringUtils.abbreviate(text, 20) for highlights, otherwise the book title when a book is found.
	 * Null becomes "".
	 */
	private String title(Annotation a) {
		AnnotationComparator.BookInfosProvider b = bookInfosProvider;

		if (a == null)
			return "";

		String title = a.getTitle();

		if (org.apache.commons.lang.StringUtils.isBlank(title)) {
			if (a.isHighlight())
				title = org.apache.commons.lang.StringUtils.abbreviate(a.text, 20);
			else if (a.bookId != null) {
				BookInfosLookup lookup = b.getInfosIndex();
				BookInfos bookinfos = lookup.getBookInfos(a);
				if (bookinfos != null)
					title = bookinfos.getTitle();
			}
		}
		return StringUtils.orDefault(title, "");
	}
}
