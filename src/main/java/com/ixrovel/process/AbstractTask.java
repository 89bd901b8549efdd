/*
 * Base for process tasks that stores the listener handed over by the runner and reports tasks as
 * neither aborted nor repeatable by default.
 */
package com.ixrovel.process;

public abstract class AbstractTask implements ProcessTask {
    private TaskListener listener;

    @Override
    public final void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }
}
