package com.google.android.gms.tasks;

/**
 * STAND-IN for Google Play services' Task (not served by any registry): a task that is already
 * complete, with a result or an exception; listeners are called at once.
 */
public final class Task<T> {
    private final T result;
    private final Exception exception;

    Task(final T result, final Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Runs on the caller's thread at once; Play services posts the listener to the main thread.
     */
    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
