/*
 * Reacts to a network check result on the DRM accounts screen. A true result shows the no-internet
 * dialog. Otherwise activation starts, either with the account, vendor and DRM from a known
 * DrmInfo or through the manager's requestActivation. Both paths pass updateDisplay as the
 * callback.
 */
package com.ixrovel.android.prefs.activities;

import com.hw.cookie.drm.DrmInfo;
import com.ixrovel.android.network.NoInternetDialog;

import io.reactivex.functions.Consumer;

final class DrmInfoConsumer implements Consumer {
    private final ManageDrmAccountsActivity activity;
    private final DrmInfo drmInfo;

    @Override
    public final void accept(Object o) {
        ManageDrmAccountsActivity activity = this.activity;
        DrmInfo drmInfo = this.drmInfo;
        // The item must be a non-null Boolean, or unboxing fails.
        boolean noNetwork = (Boolean) o;
        if (noNetwork) {
            NoInternetDialog.showNoInternetDialog(activity);
        } else if (drmInfo != null) {
            activity.drmManager.activateAccount(
                    activity,
                    () -> activity.updateDisplay(),
                    drmInfo.getDrmAccount(),
                    "",
                    drmInfo.getDrmVendor(),
                    drmInfo.getDrm(),
                    true);
        } else {
            activity.drmManager.requestActivation(activity, () -> activity.updateDisplay());
        }
    }

    DrmInfoConsumer(ManageDrmAccountsActivity activity, DrmInfo drmInfo) {
        this.activity = activity;
        this.drmInfo = drmInfo;
    }
}
