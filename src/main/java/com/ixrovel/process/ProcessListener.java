/*
 * Callbacks that ProcessRunner calls, in registration order, as the process starts, each task
 * starts and ends, errors occur, and the process ends.
 */
package com.ixrovel.process;

public interface ProcessListener {

    void onProcessStarted(int taskCount);

    void onProcessEnded(int taskCount, int tasksExecuted);

    void onTaskStarted(ProcessState state);

    void onProcessError(ProcessState state, Exception e);

    void onTaskEnded(ProcessState state);
}
