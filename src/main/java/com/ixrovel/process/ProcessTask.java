/*
 * Unit of work run by ProcessRunner; execute may throw, which stops the run.
 */
package com.ixrovel.process;

public interface ProcessTask {
    void setListener(TaskListener listener);

    boolean isAborted();

    boolean isRepeatable();

    void execute() throws Exception;

    String getName();
}
