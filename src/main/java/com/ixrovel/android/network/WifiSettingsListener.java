/*
 * Opens the system Wi-Fi settings screen from the wrapped activity when the dialog's button is
 * clicked.
 */
package com.ixrovel.android.network;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixrovel.android.library.util.ActivityWrapper;

final class WifiSettingsListener implements DialogInterface.OnClickListener {
    private final ActivityWrapper host;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The activity is started for a result with request code 0, so the host activity gets its
        // result callback when the user returns.
        this.host.getActivity().startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 0);
    }

    WifiSettingsListener(ActivityWrapper activityWrapper) {
        this.host = activityWrapper;
    }
}
