/*
 * Wraps a value that may be null in an RxJava Observable, so callers can chain on it without a
 * null check. A present value gives one item and null gives none, and every other factory here
 * forwards to justOrEmpty.
 */
package com.ixrovel.util;

import io.reactivex.Observable;

/**
 * Observables of a single value that may be missing.
 */
public final class BookInfosObservables {

    private BookInfosObservables() {
    }

    /**
     * @return an observable of the value, or an empty one when the value is null
     */
    public static <T> Observable<T> justOrEmpty(T value) {
        return value != null ? Observable.just(value) : Observable.<T>empty();
    }

    public static <T> Observable<T> fromNullable(T value) {
        return justOrEmpty(value);
    }

    public static <T> Observable<T> toObservable(T value) {
        return justOrEmpty(value);
    }

    public static <T> Observable<T> just(T value) {
        return justOrEmpty(value);
    }
}
