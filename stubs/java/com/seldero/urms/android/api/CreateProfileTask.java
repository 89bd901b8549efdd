package com.seldero.urms.android.api;

import com.seldero.urms.android.UrmsError;
import com.seldero.urms.android.task.IUrmsTask;
import com.seldero.urms.android.type.UrmsConfig;

/**
 * Stand-in for the URMS SDK task of the same name (the SDK is outside code that can't be had):
 * it takes its parameters and, when run, answers as an unreachable server would.
 */
public final class CreateProfileTask extends IUrmsTask {

    public CreateProfileTask() {
        super(UrmsError.ApiCreateProfile);
    }

    public CreateProfileTask(String arg0, String arg1, String arg2) {
        super(UrmsError.ApiCreateProfile);
    }

    public CreateProfileTask(String arg0, String arg1, String arg2, UrmsConfig arg3) {
        super(UrmsError.ApiCreateProfile);
    }
}
