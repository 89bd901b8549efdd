package com.hw.cookie.document.sorting;

import com.ixrovel.util.StringUtils;

import java.text.Collator;

/**
 * Base {@link java.util.Comparator} for Objects with a case insensitive {@link Collator}.
 * 
 * @param <T>
 *            The sorted objects.
 */
public abstract class CollatorComparator<T> extends NamedComparator<T> {

	private final Collator collator;
	protected final boolean ascending;

	public CollatorComparator() {
		this(true, "");
	}

	public CollatorComparator(boolean asc, String name) {
		super(name);
		ascending = asc;
		collator = Collator.getInstance();
		// SECONDARY strength ignores case but still tells accents apart.
		collator.setStrength(Collator.SECONDARY);
	}

	@Override
	public int compare(T a, T b) {
		// Descending order is obtained by negating the collator result.
		final int order = ascending ? 1 : -1;
		return collator.compare(text(a), text(b)) * order;
	}

	@Override
	public final String sortKey(T a) {
		final String key = text(a);
		// Empty or null text gives an empty key; otherwise the key comes from StringUtils.abbreviate(key,
		// 16).
		return key == null || key.length() == 0 ? "" : org.apache.commons.lang.StringUtils.abbreviate(key, 16);
	}
}
