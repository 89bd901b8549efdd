package com.ixrovel.utils;

/**
 * A {@link Filter} of file explorer entries.
 *
 * @param <T> the type of entry
 */
public interface EntryFilter<T> extends Filter<T> {
}
