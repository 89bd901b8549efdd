package com.google.android.gms.tasks;

/**
 * STAND-IN for Google Play services: completed tasks.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(final T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(final Exception exception) {
        return new Task<>(null, exception);
    }
}
