/*
 * Holds two values together; the fields can't be reassigned, but either may be null. No equals or
 * hashCode is defined, so two pairs are equal only when they are the same object.
 */
package com.ixrovel.util;

/**
 * Two values kept together.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public class Pair2<A, B> {

    public final A first;

    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair2<A, B> of(A first, B second) {
        return new Pair2<>(first, second);
    }
}
