package com.ixrovel.android.prefs.activities;

import android.content.DialogInterface;

import com.hw.cookie.drm.DrmActivation;
import com.ixrovel.drm.DrmManager;
import com.ixrovel.drm.DrmProvider;
import timber.log.Timber;

/**
 * Confirmation handler for deactivating a DRM account. With no matching DRM system it only logs;
 * otherwise the system deactivates the account and the account list is reloaded.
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
        } else {
            drmSystem.deactivate(activation);
            refreshAction.run();
        }
    }

    DeactivateDrmClickListener(ManageDrmAccountsActivity activity, DrmActivation activation) {
        this.activity = activity;
        this.activation = activation;
    }
}
