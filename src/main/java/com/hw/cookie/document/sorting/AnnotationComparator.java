/*
 * Orders annotations by the book they belong to, using a BookInfosLookup fetched from the provider
 * on every call. compare() puts annotations without a known book first. Annotations of the same
 * book, or two without one, are ordered by annotation key, and different books by title. sort()
 * regroups the list by bookId instead: book-less annotations come first, sorted by key, then each
 * found book in title order with its annotations sorted by page number. text() and sortKey() both
 * give the book title, or "" when no book is found.
 */
package com.hw.cookie.document.sorting;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.collections.MultiValueMapFactory;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.library.util.AnnotationKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AnnotationComparator extends NamedComparator {

	/** Provides access to {@link BookInfos} in order to order the {@link Annotation}s better. */
	public interface BookInfosProvider {
		BookInfosLookup getInfosIndex();
	}

	private final AnnotationPositionComparator positionComparator = new AnnotationPositionComparator();
	private final AnnotationKeyComparator keyComparator = new AnnotationKeyComparator();
	private final TitleComparator<BookInfos> titleComparator = new TitleComparator<BookInfos>(true, "title_label");
	private final BookInfosProvider bookInfosProvider;

	public AnnotationComparator(BookInfosProvider bookInfosProvider, String name) {
		super(name);
		this.bookInfosProvider = bookInfosProvider;
	}

	@Override
	public final String text(Object o) {
		return title((Annotation) o);
	}

	@Override
	public final String sortKey(Object o) {
		return title((Annotation) o);
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Annotation a1 = (Annotation) o1;
		Annotation a2 = (Annotation) o2;

		// Both lookups run before the identity check, so each compare call queries the index
		// twice.
		BookInfosLookup lookup = bookInfosProvider.getInfosIndex();
		BookInfos i1 = lookup.getBookInfos(a1);
		BookInfos i2 = lookup.getBookInfos(a2);

		if (a1 == a2)
			return 0;

		// This also covers two annotations whose books are both null, which then fall back to key
		// order.
		if (i1 == i2)
			return AnnotationKeyComparator.compareKeys(a1, a2);

		// An annotation without a found book sorts before one with a book.
		if (i1 == null)
			return -1;
		else if (i2 == null)
			return 1;
		else
			return titleComparator.compare(i1, i2);
	}

	private String title(Annotation a) {
		BookInfos i = bookInfosProvider.getInfosIndex().getBookInfos(a);
		return i == null ? "" : i.getTitle();
	}

	@Override
	public final void sort(List annotations) {
		BookInfosLookup lookup = bookInfosProvider.getInfosIndex();

		// Every annotation is grouped here by bookId before the input list is cleared, so none are
		// lost when the list is refilled.
		ActionMap<Integer, Annotation> annotationsByBookId = MultiValueMapFactory.create();
		for (Annotation annotation : (List<Annotation>) annotations)
			annotationsByBookId.add(annotation.bookId, annotation);

		List<Annotation> nodeAnnotations = new ArrayList<Annotation>();
		List<BookInfos> trees = new ArrayList<BookInfos>();

		// Sort in 2 steps : first annotations without a known book, then each book's annotations
		annotations.clear();
		// Example: for bookIds null, 7 and 9, where 9 is not found, the annotations for null and 9
		// go to nodeAnnotations and only book 7 becomes a tree.
		for (Integer id : (Collection<Integer>) annotationsByBookId.keySet())
			if (id == null) {
				nodeAnnotations.addAll(annotationsByBookId.get(id));
			} else {
				BookInfos tree = lookup.findById(id);
				if (tree != null)
					trees.add(tree);
				else
					nodeAnnotations.addAll(annotationsByBookId.get(id));
			}

		// Book-less annotations are added first, sorted by key, before any book's annotations.
		List<Annotation> sortedNodeAnnotations = sortedCopy(nodeAnnotations, keyComparator);
		annotations.addAll(sortedNodeAnnotations);

		// Sort each Book
		titleComparator.sort(trees);
		for (BookInfos tree : trees) {
			Collection<Annotation> bookAnnotations = annotationsByBookId.get(tree.id);
			annotations.addAll(sortedCopy(bookAnnotations, positionComparator));
		}
	}

	/**
	 * Sorts a copy, so the collections stored in the grouping map are left unreordered.
	 */
	private static List<Annotation> sortedCopy(Collection<Annotation> annotations, Comparator<Annotation> comparator) {
		List<Annotation> copy = new ArrayList<Annotation>(annotations);
		Collections.sort(copy, comparator);
		return copy;
	}

	/** Compares annotation by position. */
	private static final class AnnotationPositionComparator implements Comparator {

		@Override
		public final int compare(Object o1, Object o2) {
			Annotation a1 = (Annotation) o1;
			Annotation a2 = (Annotation) o2;
			// Pages are compared as doubles. Because Collections.sort is stable, annotations on
			// equal pages keep their grouped order.
			return Double.compare(a1.pageNumber, a2.pageNumber);
		}
	}

	/** Compares annotation by key. */
	private static final class AnnotationKeyComparator implements Comparator {

		@Override
		public final int compare(Object o1, Object o2) {
			return compareKeys((Annotation) o1, (Annotation) o2);
		}

		public static int compareKeys(Annotation a1, Annotation a2) {
			return AnnotationKeys.keyOf(a1, null).compareTo(AnnotationKeys.keyOf(a2, null));
		}
	}
}
