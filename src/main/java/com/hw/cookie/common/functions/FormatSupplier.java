/*
 * A single-method interface that ValueSupplier extends without adding anything.
 */
package com.hw.cookie.common.functions;

/**
 * Supplies a value each time it is asked, possibly a new one.
 *
 * @param <T> the type of value
 */
public interface FormatSupplier<T> {

    T get();
}
