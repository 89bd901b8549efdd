/*
 * Shows a sync-error dialog with the API error's message, for quota errors. It has an Upgrade
 * button and, only for the too-many-devices code, a Devices button that opens the device list.
 */
package com.ixrovel.android.cloud.errors;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.CloudAPIError;

import java.util.Map;

public final class QuotaErrorHandler implements ErrorHandler {
    @Override // com.ixrovel.android.cloud.errors.ErrorHandler
    public final void handle(ApiError apiError, ActivityWrapper activityWrapper, Map<String, Object> map) {
        AlertDialog.Builder builder = DialogBuilder.create(activityWrapper.getContext());
        builder.setTitle(R.string.sync_error);
        // apiError is read without a null check; CloudErrorDispatcher's table only reaches this
        // handler with a non-null error.
        builder.setMessage(apiError.getMessage());
        // The upgrade listener and the devices listener both receive the same params map from the
        // caller.
        builder.setPositiveButton(R.string.cloud_upgrade, new UpgradeClickListener(activityWrapper, map));
        if (CloudAPIError.findByUniqueCode(apiError.uniqueCode) == CloudAPIError.FAILED_TOO_MANY_DEVICES) {
            builder.setNegativeButton(R.string.devices, new DevicesClickListener(activityWrapper, map));
        }
        DialogUtils.show(activityWrapper, builder);
    }
}
