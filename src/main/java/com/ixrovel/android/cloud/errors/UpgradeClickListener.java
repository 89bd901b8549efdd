/*
 * A dialog button listener: on click it builds the upgrade address from the stored params through
 * SyncUrls and opens it with DialogBuilder.openUrl.
 */
package com.ixrovel.android.cloud.errors;

import android.content.DialogInterface;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.sync.SyncUrls;

import java.util.Map;

/**
 * Opens the cloud's subscription upgrade page, with the request's params.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
    private final ActivityWrapper activityWrapper;
    private final Map<String, Object> params;

    UpgradeClickListener(ActivityWrapper activityWrapper, Map<String, Object> params) {
        this.activityWrapper = activityWrapper;
        this.params = params;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the pressed button index are ignored, so any button wired to this
        // listener opens the page.
        DialogBuilder.openUrl(activityWrapper, SyncUrls.upgradeSubscriptionUrl(params));
    }
}
