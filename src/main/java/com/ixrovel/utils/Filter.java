/*
 * A single predicate: isValid returns true for an item to keep.
 */
package com.ixrovel.utils;

/**
 * Tells which items to keep.
 *
 * @param <T> the type of item
 */
public interface Filter<T> {

    boolean isValid(T item);
}
