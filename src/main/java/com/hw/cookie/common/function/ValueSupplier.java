package com.hw.cookie.common.function;

import com.hw.cookie.common.functions.FormatSupplier;

/**
 * A {@link FormatSupplier} of a value, under the name the adapters use.
 *
 * @param <T> the type of value
 */
public interface ValueSupplier<T> extends FormatSupplier<T> {
}
