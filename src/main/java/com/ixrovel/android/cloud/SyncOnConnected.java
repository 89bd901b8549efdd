/*
 * Takes the Boolean connectivity result and reacts to it. Online, it starts a user-initiated
 * background sync for the given service types. Offline, it shows a no-connection toast and
 * notifies the login manager's callback. It reads and writes the CloudLoginManager's context,
 * syncStarted flag and callback directly.
 */
package com.ixrovel.android.cloud;

import android.widget.Toast;

import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

import java.util.Set;

final class SyncOnConnected implements Consumer {
    private final CloudLoginManager loginManager;
    private final Set serviceTypes;
    private final boolean forceSync;

    @Override // Consumer
    public final void accept(Object obj) {
        CloudLoginManager cloudLoginManager = this.loginManager;
        Set set = this.serviceTypes;
        boolean z = this.forceSync;
        // The emitted object must be a Boolean: any other type throws ClassCastException, and null
        // throws NullPointerException.
        if (((Boolean) obj).booleanValue()) {
            BackgroundSyncService.startSyncFromUser(cloudLoginManager.context, set, z);
            // syncStarted is set only after the start request; the offline path leaves it
            // untouched.
            cloudLoginManager.syncStarted = true;
            return;
        }
        Toast.makeText(cloudLoginManager.context, R.string.no_connection, Toast.LENGTH_LONG).show();
        // The callback is optional; without one, the toast is the only feedback.
        if (cloudLoginManager.callback != null) {
            cloudLoginManager.callback.onConnectionFailed();
        }
    }

    SyncOnConnected(CloudLoginManager cloudLoginManager, Set set, boolean z) {
        this.loginManager = cloudLoginManager;
        this.serviceTypes = set;
        this.forceSync = z;
    }
}
