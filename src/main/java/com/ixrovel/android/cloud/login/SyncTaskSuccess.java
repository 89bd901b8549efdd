package com.ixrovel.android.cloud.login;

import io.reactivex.functions.Action;

/**
 * The subscription was read: the progress closes.
 */
public final class SyncTaskSuccess implements Action {
    private final CloudContext cloudContext;

    public SyncTaskSuccess(CloudContext cloudContext) {
        this.cloudContext = cloudContext;
    }

    @Override
    public void run() {
        if (cloudContext.progressDialog != null) {
            cloudContext.progressDialog.dismiss();
        }
    }
}
