/*
 * Drains the manager's pending task list and runs each task through RunnableUtils.
 */
package com.ixrovel.android.library;

import com.ixrovel.util.RunnableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs, on the main thread, the work that screens queued while the data was loading.
 */
final class DataLoadedTask implements Runnable {
    private final PostInitTasksManager manager;

    DataLoadedTask(PostInitTasksManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        List<Runnable> tasks;
        // The list is copied and cleared under its own lock, then run outside it; work a task
        // queues meanwhile waits for a later run.
        synchronized (manager.pendingTasks) {
            tasks = new ArrayList<>(manager.pendingTasks);
            manager.pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            RunnableUtils.run(task);
        }
    }
}
