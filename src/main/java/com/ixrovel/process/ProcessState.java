/*
 * Snapshot of a run's progress, holding the task position, the task progress in percent, the start
 * time and the names, used for listener callbacks and percentage reporting.
 */
package com.ixrovel.process;

public final class ProcessState {
    private final String processName;
    private final String taskName;
    private int taskCount;
    private int taskIndex;
    private double progress;
    /**
     * Package-private so LoggingProcessListener can compute elapsed time.
     */
    final long startTime;

    ProcessState(final int taskCount, final int taskIndex, final double progress, long startTime, String processName, String taskName) {
        this.taskCount = taskCount;
        this.taskIndex = taskIndex;
        this.progress = progress;
        this.startTime = startTime;
        this.processName = processName;
        this.taskName = taskName;
    }

    public final ProcessState withProgress(final double progress) {
        return new ProcessState(taskCount, taskIndex, 100, startTime, processName, taskName);
    }

    /**
     * Combines the finished tasks with the current task's progress. With taskIndex 1, progress 50
     * and taskCount 4 it gives (1 + 0.5) * 100 / 4 = 37.5.
     */
    public final double getGlobalProgress() {
        return (taskIndex + progress / 100.0) * 100.0 / taskCount;
    }

    @Override
    public final String toString() {
        return "ProcessState{" + "name=" + processName + " - " + taskName + ", task=" + (taskIndex + 1) + " / " + taskCount + ", progress=" + progress + '}';
    }
}
