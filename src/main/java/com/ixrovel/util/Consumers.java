/*
 * Passes an item to a consumer, skipping a null consumer and logging any exception it throws
 * instead of passing it to the caller.
 */
package com.ixrovel.util;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class Consumers {

    public static <T> void acceptSafely(Consumer<T> consumer, T item) {
        if (consumer != null) {
            try {
                consumer.accept(item);
            } catch (Exception e1) {
                Log.e("Consumers", "accept: ", e1);
            }
        }
    }

}
