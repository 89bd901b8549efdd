package com.seldero.urms.android.api;

import com.seldero.urms.android.UrmsError;
import com.seldero.urms.android.task.IUrmsTask;

/**
 * Stand-in for the URMS SDK task of the same name (the SDK is outside code that can't be had):
 * it takes its parameters and, when run, answers as an unreachable server would.
 */
public final class GetActiveProfileTask extends IUrmsTask {

    public GetActiveProfileTask() {
        super(UrmsError.ApiGetActiveProfile);
    }
}
