/*
 * Shows one progress notification for cloud transfers, with the icon and the title chosen by the
 * transfer's direction. All transfers share one notification ID, so each update replaces the last
 * one, whichever transfer it came from.
 */
package com.ixrovel.android.library.services;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Shows the cloud file transfers in the notification bar.
 */
public final class NetworkService {
    private static final int NOTIFICATION_ID = 0x5c10d;
    private static final String CHANNEL = "cloudTransfers";

    private NetworkService() {
    }

    /**
     * Shows the transfer's progress; the notification goes when the transfer is complete.
     */
    public static void updateTransferProgress(Context context, StoredFileAction action, int percent, int progress, int max) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Any percent of 100 or more counts as done: the notification is removed and nothing is
        // built.
        if (percent >= 100) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // setOnlyAlertOnce keeps repeated updates from alerting again. The bar shows percent out
        // of 100, so a value of 40 fills two fifths of it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(action.direction == StoredFileAction.Direction.DOWNLOAD
                        ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_upload)
                .setContentTitle(context.getString(action.direction == StoredFileAction.Direction.DOWNLOAD
                        ? R.string.sync_msg_downloading : R.string.sync_msg_uploading, action.fileName, ""))
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, false);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
