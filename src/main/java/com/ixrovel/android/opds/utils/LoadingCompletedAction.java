/*
 * Runs when the task's load completes and resets the UI state that the task shares: the dialog,
 * the callbacks' current-task reference and the optional empty-list host.
 */
package com.ixrovel.android.opds.utils;

import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.functions.Action;

/**
 * The load is over: the dialog goes, the screen forgets the task and shows its empty-list text;
 * a load that found no network asks to turn the Wi-Fi on.
 */
final class LoadingCompletedAction implements Action {
    private final OpdsLoaderTask task;

    LoadingCompletedAction(OpdsLoaderTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DialogUtils.dismissDialog(task.activity, task.dialog);
        task.callbacks.resetCurrentTask();
        // The empty-list host may be null; when it is set, it is refreshed with the area the
        // callbacks supply.
        if (task.emptyListHost != null) {
            task.emptyListHost.update(task.callbacks.getEmptyListArea());
        }
        // Checked after the reset, so the Wi-Fi alert appears over a screen that is already
        // cleaned up.
        if (!NetworkUtils.instance.isConnected()) {
            task.activity.showWifiActivationAlert();
        }
    }
}
