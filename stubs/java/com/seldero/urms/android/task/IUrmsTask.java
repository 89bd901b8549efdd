package com.seldero.urms.android.task;

import com.seldero.urms.android.UrmsError;

/**
 * Stand-in for the URMS SDK's task base (the SDK is outside code that can't be had). A task run
 * here fails as one whose server can't be reached: NetworkError for its API.
 */
public abstract class IUrmsTask implements Runnable {

    private final int api;

    private UrmsError error;

    protected IUrmsTask(int api) {
        this.api = api;
    }

    /** Ends the task with this error. */
    public void failTask(UrmsError error) {
        this.error = error;
    }

    /** The error the task ended with, or null while it has not run. */
    public UrmsError getError() {
        return error;
    }

    @Override
    public void run() {
        failTask(UrmsError.createWithError(api, UrmsError.NetworkError, 0, 0));
    }
}
