package com.seldero.urms.android.api;

import com.seldero.urms.android.UrmsError;
import com.seldero.urms.android.task.IUrmsTask;

import java.util.List;

/**
 * Stand-in for the URMS SDK task of the same name (the SDK is outside code that can't be had):
 * it takes its parameters and, when run, answers as an unreachable server would.
 */
public final class AddGroupUserTask extends IUrmsTask {

    public AddGroupUserTask() {
        super(UrmsError.ApiAddGroupUser);
    }

    public AddGroupUserTask setGroupId(int value) {
        return this;
    }

    public AddGroupUserTask addUserIds(List<String> value) {
        return this;
    }
}
