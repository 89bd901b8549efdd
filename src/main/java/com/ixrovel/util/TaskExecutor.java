/*
 * Hands a task to RxJava's shared I/O scheduler and returns at once; the returned Disposable is
 * dropped.
 */
package com.ixrovel.util;

import io.reactivex.schedulers.Schedulers;

/**
 * Runs work off the calling thread.
 */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    /**
     * Runs the task on a background (I/O) thread.
     */
    public static void execute(Runnable task) {
        Schedulers.io().scheduleDirect(task);
    }
}
