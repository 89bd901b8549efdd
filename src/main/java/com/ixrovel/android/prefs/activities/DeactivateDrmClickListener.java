package com.ixrovel.android.prefs.activities;

import android.content.DialogInterface;

import com.hw.cookie.drm.DrmActivation;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.drm.DrmProvider;
import timber.log.Timber;

/**
 * Confirmation handler for a DRM activation. With no matching DRM system it only logs. A non-null
 * activation returned by the system is made the default.
 */
final class DeactivateDrmClickListener implements DialogInterface.OnClickListener {
    private final ManageDrmAccountsActivity activity;
    private final DrmActivation activation;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ManageDrmAccountsActivity activity = this.activity;
        DrmActivation activation = this.activation;
        DrmManager drmManager = activity.drmManager;
        Runnable refreshAction = new RefreshDrmAccountsRunnable(activity);
        DrmProvider drmSystem = drmManager.getDrmSystem(activation);
        if (drmSystem == null) {
            Timber.d("deactivate: didn't find drmSystem for " + activation);
            activation = null;
        } else {
            // refreshAction reloads the account list after the system has finished.
            activation = drmSystem.activate(activity, activation, refreshAction);
        }
        if (activation != null) {
            activity.drmManager.setDefaultActivation(activation);
        }
    }

    DeactivateDrmClickListener(ManageDrmAccountsActivity activity, DrmActivation activation) {
        this.activity = activity;
        this.activation = activation;
    }
}
