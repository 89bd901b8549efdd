package com.google.android.gms.tasks;

/**
 * STAND-IN for Google Play services: told when a task completes.
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
