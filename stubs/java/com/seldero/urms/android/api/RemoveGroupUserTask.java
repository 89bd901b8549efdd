package com.seldero.urms.android.api;

import com.seldero.urms.android.UrmsError;
import com.seldero.urms.android.task.IUrmsTask;

import java.util.List;

/**
 * Stand-in for the URMS SDK task of the same name (the SDK is outside code that can't be had):
 * it takes its parameters and, when run, answers as an unreachable server would.
 */
public final class RemoveGroupUserTask extends IUrmsTask {

    public RemoveGroupUserTask() {
        super(UrmsError.ApiRemoveGroupUser);
    }

    public RemoveGroupUserTask setGroupId(int value) {
        return this;
    }

    public RemoveGroupUserTask addUserIds(List<String> value) {
        return this;
    }
}
