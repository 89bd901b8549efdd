/*
 * An RxJava Action over the shared CloudContext: it closes the progress dialog when present, then
 * opens the sync service's donateUrl through DialogBuilder in cloudActivity.
 */
package com.ixrovel.android.cloud.login;

import com.ixrovel.android.utils.DialogBuilder;

import io.reactivex.functions.Action;

/**
 * The subscription was read: the progress closes and the donation page opens for the account.
 */
public final class SyncTaskSuccess implements Action {
    private final CloudContext cloudContext;

    public SyncTaskSuccess(CloudContext cloudContext) {
        this.cloudContext = cloudContext;
    }

    @Override
    public void run() {
        // Null when no progress dialog was shown.
        if (cloudContext.progressDialog != null) {
            cloudContext.progressDialog.dismiss();
        }
        DialogBuilder.openUrl(cloudContext.cloudActivity, cloudContext.syncService.donateUrl());
    }
}
