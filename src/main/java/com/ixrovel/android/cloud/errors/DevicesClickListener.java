/*
 * Dialog button listener that opens the device-list page. It builds the URL with
 * SyncUrls.deviceListUrl from the params map it was given and opens it through
 * DialogBuilder.openUrl for the wrapped activity. QuotaErrorHandler attaches it only for the
 * too-many-devices error.
 */
package com.ixrovel.android.cloud.errors;

import android.content.DialogInterface;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.sync.SyncUrls;

import java.util.Map;

final class DevicesClickListener implements DialogInterface.OnClickListener {
    private final ActivityWrapper activityWrapper;
    private final Map params;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogBuilder.openUrl(this.activityWrapper, SyncUrls.deviceListUrl(this.params));
    }

    DevicesClickListener(ActivityWrapper activityWrapper, Map map) {
        this.activityWrapper = activityWrapper;
        this.params = map;
    }
}
