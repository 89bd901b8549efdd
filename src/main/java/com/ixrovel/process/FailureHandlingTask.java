/*
 * Task that ProcessRunner calls with the exception when an exception of its registered type
 * occurs.
 */
package com.ixrovel.process;

public interface FailureHandlingTask extends ProcessTask {
    void handleFailure(Exception exception);
}
