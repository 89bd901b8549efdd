/*
 * Two more entry points to BookInfosObservables.justOrEmpty: one item for a non-null value, an
 * empty Observable for null.
 */
package com.ixrovel.util;

import io.reactivex.Observable;

/**
 * Observables of a single value that may be missing (see {@link BookInfosObservables}).
 */
public final class RxUtils {

    private RxUtils() {
    }

    public static <T> Observable<T> justOrEmpty(T value) {
        return BookInfosObservables.justOrEmpty(value);
    }

    public static <T> Observable<T> of(T value) {
        return BookInfosObservables.justOrEmpty(value);
    }
}
