/*
 * Two-way channel between long work and whoever started it: the work asks isCancelled to stop
 * early and reports progress, messages and the current item.
 */
package com.hw.cookie.framework;

/**
 * Lets long work (a download, a folder scan) report its progress and learn when the user cancels
 * it.
 */
public interface CancelToken {

    boolean isCancelled();

    void onProgress(int total, int current, int speed);

    void onMessage(String message);

    /**
     * Tells which item the work has reached; a token that does not show it ignores it.
     */
    default void setCurrent(String current) {
    }
}
