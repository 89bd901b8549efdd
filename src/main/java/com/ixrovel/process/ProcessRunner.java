/*
 * Runs a list of tasks in insertion order and tells each registered listener when the process and
 * each task start and end. Tasks, listeners and handlers are added through chainable builder
 * methods before run is called. The first task that aborts or throws stops the run. A thrown
 * exception is reported to the listeners and then passed to the failure handler registered for its
 * exact class.
 */
package com.ixrovel.process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProcessRunner {

    private final String processName;

    private final Collection<ProcessListener> listeners;

    /**
     * Keyed by exact exception class. Lookup uses getClass(), so a handler registered for a
     * superclass is not used for its subclasses.
     */
    private final Map<Class<? extends Exception>, FailureHandlingTask> errorHandlers;

    private final List<ProcessTask> tasks;

    /**
     * Replaced at the start of each task so the catch and finally blocks report the state of the
     * task that was running.
     */
    private ProcessState currentState;

    public ProcessRunner(final String fileName) {
        this.processName = fileName;
        this.tasks = new ArrayList<ProcessTask>();
        this.errorHandlers = new HashMap<Class<? extends Exception>, FailureHandlingTask>();
        this.listeners = new ArrayList<ProcessListener>();
    }

    public final ProcessRunner addTask(final ProcessTask task) {
        tasks.add(task);
        return this;
    }

    public final ProcessRunner addTasks(final List<ProcessTask> tasks) {
        this.tasks.addAll(tasks);
        return this;
    }

    public final ProcessRunner addListener(final ProcessListener preDeletionListener) {
        listeners.add(preDeletionListener);
        return this;
    }

    public final ProcessRunner addErrorHandler(final Class<? extends Exception> aClass, final FailureHandlingTask failureHandlingTask) {
        errorHandlers.put(aClass, failureHandlingTask);
        return this;
    }

    public final void run() {
        int nbTasks = tasks.size();

        for (final ProcessListener l : listeners) {
            l.onProcessStarted(nbTasks);
        }

        int taskIndex = 0;
        final TaskListener listener = new ProcessContext(this);

        for (final ProcessTask task : tasks) {
            currentState = new ProcessState(nbTasks, taskIndex, 0, System.currentTimeMillis(), processName, task.getName());
            ProcessState state = currentState;
            for (final ProcessListener l : listeners) {
                l.onTaskStarted(state);
            }
            // An aborted or failed task stops the remaining tasks; the process still reports its end.
            try {
                task.setListener(listener);
                task.execute();
                if (task.isAborted()) {
                    break;
                }
                task.isRepeatable();
            } catch (final Exception e) {
                ProcessState s = currentState;
                for (final ProcessListener l : listeners) {
                    l.onProcessError(s, e);
                }
                if (errorHandlers.containsKey(e.getClass())) {
                    FailureHandlingTask failureHandler = errorHandlers.get(e.getClass());
                    if (failureHandler != null) {
                        failureHandler.handleFailure(e);
                    }
                }
                break;
            } finally {
                // Runs on success, abort and failure alike, so every started task gets a matching
                // onTaskEnded.
                notifyTaskEnded(currentState.withProgress(100));
            }

            // Skipped on break, so tasksExecuted counts only tasks that finished without aborting
            // or throwing. With three tasks where the second throws, listeners get
            // onProcessEnded(3, 1).
            taskIndex++;
        }

        for (final ProcessListener l : listeners) {
            l.onProcessEnded(nbTasks, taskIndex);
        }
    }

    private void notifyTaskEnded(final ProcessState s) {
        for (final ProcessListener l : listeners) {
            l.onTaskEnded(s);
        }
    }
}
