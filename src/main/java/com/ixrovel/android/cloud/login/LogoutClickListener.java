/*
 * A dialog button listener that calls disableCloudAccount on the CloudLoginManager it was built
 * with, whatever dialog or button it receives.
 */
package com.ixrovel.android.cloud.login;

import android.content.DialogInterface;

/**
 * Signs the cloud account out once the user confirmed.
 */
final class LogoutClickListener implements DialogInterface.OnClickListener {
    private final CloudLoginManager manager;

    LogoutClickListener(CloudLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.disableCloudAccount();
    }
}
