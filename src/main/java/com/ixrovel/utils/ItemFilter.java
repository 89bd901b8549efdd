package com.ixrovel.utils;

/**
 * A {@link Filter} of the items of a filtered list.
 *
 * @param <T> the type of item
 */
public interface ItemFilter<T> extends Filter<T> {
}
