/*
 * A one-method interface, so a lambda can supply the value lazily.
 */
package com.hw.cookie.common.function;

/**
 * Produces a value when asked.
 *
 * @param <T> the type of value
 */
public interface Producer<T> {

    T produce();
}
