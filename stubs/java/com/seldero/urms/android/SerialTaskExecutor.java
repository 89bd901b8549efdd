package com.seldero.urms.android;

import com.seldero.urms.android.task.IUrmsTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the URMS SDK's serial executor: runs the queued tasks one after the other on a
 * thread of its own.
 */
public final class SerialTaskExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void enqueue(IUrmsTask task) {
        executor.execute(task);
    }
}
