package com.seldero.urms.android;

import com.seldero.urms.android.task.IUrmsTask;

/**
 * Stand-in for the URMS SDK's hook that sees each task made by {@link Urms}.
 */
public interface IUrmsTaskModifier {

    void onTaskCreated(IUrmsTask task);
}
