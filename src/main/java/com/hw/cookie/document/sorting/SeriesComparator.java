package com.hw.cookie.document.sorting;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.text.Collator;
import java.util.Comparator;

/**
 * {@link Comparator} for {@link BookInfos} by series.<br/>
 * The comparison is done using:
 * <ul>
 * <li>the series name.</li>
 * <li>the series number.</li>
 * <li>the title.</li>
 * </ul>
 * Series names are compared case insensitively.
 */
public final class SeriesComparator extends NamedComparator {

	private final Comparator<BookInfos> titleComparator;
	private final Collator collator;

	public SeriesComparator(String name) {
		super(name);
		titleComparator = new TitleComparator<BookInfos>(true, "title_label");
		collator = Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public final String text(Object b) {
		return seriesLabel((BookInfos) b);
	}

	@Override
	public final String sortKey(Object b) {
		return seriesLabel((BookInfos) b);
	}

	@Override
	public final int compare(Object o1, Object o2) {
		BookInfos b1 = (BookInfos) o1;
		BookInfos b2 = (BookInfos) o2;

		// Books without a series go after books with one; two books without a series compare by
		// title.
		Metadata2 serie1 = first(b1, TypeMetadata.SERIE);
		Metadata2 serie2 = first(b2, TypeMetadata.SERIE);

		if (serie1 == null && serie2 == null)
			return titleComparator.compare(b1, b2);
		else if (serie1 == null)
			return 1;
		else if (serie2 == null)
			return -1;
		else if (serie1.equals(serie2)) // same serie name
			return compareMixed(serieNumber(b1), serieNumber(b2));

		// Different metadata whose names are equal ignoring case still ends up comparing the
		// numbers, then the titles.
		int compare = collator.compare(serie1.value, serie2.value);

		if (compare != 0)
			return compare;
		else if (org.apache.commons.lang.ObjectUtils.equals((Object) serieNumber(b1), (Object) serieNumber(b2)))
			// same serie and number
			return titleComparator.compare(b1, b2);
		else
			// same serie name
			return compareMixed(serieNumber(b1), serieNumber(b2));
	}

	/**
	 * Compares two series numbers: numbers by value, strings by text; otherwise a number comes first.
	 */
	private static int compareMixed(Comparable<?> cs1, Comparable<?> cs2) {
		// A missing number goes after any present one; two missing numbers compare equal.
		if (cs1 instanceof Number && cs2 instanceof Number)
			return org.apache.commons.lang.ObjectUtils.compare(((Number) cs1).doubleValue(), ((Number) cs2).doubleValue());
		else if (cs1 instanceof String && cs2 instanceof String)
			return org.apache.commons.lang.ObjectUtils.compare(cs1, cs2);
		else if (cs1 instanceof Number || cs2 instanceof Number)
			return cs1 instanceof Number ? -1 : 1;
		else
			return cs1 == null ? (cs2 == null ? 0 : 1) : -1;
	}

	/**
	 * Tries int, then double with a comma accepted as the decimal mark ("2,5" becomes 2.5), then
	 * the raw string; null when the number is missing.
	 */
	private static Comparable<?> serieNumber(BookInfos b) {
		Metadata2 sn = first(b, TypeMetadata.SERIE_NUM);
		if (sn != null && sn.value != null)
			try {
				return Integer.parseInt(sn.value);
			} catch (NumberFormatException e) {
				try {
					return Double.parseDouble(sn.value.replace(',', '.'));
				} catch (NumberFormatException e1) {
					return sn.value;
				}
			}
		return null;
	}

	public static String seriesLabel(BookInfos b) {
		if (b == null)
			return "";

		Metadata2 serie = first(b, TypeMetadata.SERIE);
		if (serie == null)
			return "";

		String serieStr = serie.getDisplayValue();
		Comparable<?> serieNumber = serieNumber(b);

		// For example, series "Dune" with number 2 shows as "Dune - №2".
		if (serieNumber != null)
			serieStr += " - \u2116" + serieNumber;

		return serieStr;
	}

	/** The book's metadata of a unique type, or null when it has none. */
	private static Metadata2 first(BookInfos b, TypeMetadata type) {
		java.util.List<Metadata2> values = b.getMetadata(type);
		return values.isEmpty() ? null : values.get(0);
	}
}
