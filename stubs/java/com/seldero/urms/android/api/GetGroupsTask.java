package com.seldero.urms.android.api;

import com.seldero.urms.android.UrmsError;
import com.seldero.urms.android.task.IUrmsTask;
import com.seldero.urms.android.type.GroupStatus;

/**
 * Stand-in for the URMS SDK task of the same name (the SDK is outside code that can't be had):
 * it takes its parameters and, when run, answers as an unreachable server would.
 */
public final class GetGroupsTask extends IUrmsTask {

    public GetGroupsTask() {
        super(UrmsError.ApiGetGroup);
    }

    public GetGroupsTask setGroupStatus(GroupStatus value) {
        return this;
    }

    public GetGroupsTask setGroupsId(int value) {
        return this;
    }
}
