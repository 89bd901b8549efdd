/*
 * Error consumer that ignores the throwable and shows the activity's Wi-Fi activation alert for
 * any failure.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.library.activities.MnoActivity;

import io.reactivex.functions.Consumer;

final class WifiAlertConsumer implements Consumer<Throwable> {
    private final MnoActivity activity;

    WifiAlertConsumer(MnoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        activity.showWifiActivationAlert();
    }
}
