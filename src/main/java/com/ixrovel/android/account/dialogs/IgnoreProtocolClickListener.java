/*
 * Handles the choice to keep syncing after a protocol warning: it may first record the opt-out,
 * then calls BackgroundSyncService.startSyncErrorIgnored.
 */
package com.ixrovel.android.account.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * Goes on with the sync despite the suggested protocol update; with the box checked, the
 * suggestion is not shown again.
 */
public final class IgnoreProtocolClickListener implements DialogInterface.OnClickListener {
    private final CheckBox checkBox;
    private final Context context;
    private final ActivityWrapper activityWrapper;

    public IgnoreProtocolClickListener(CheckBox checkBox, Context context, ActivityWrapper activityWrapper) {
        this.checkBox = checkBox;
        this.context = context;
        this.activityWrapper = activityWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            // Writes suggestedProtocolErrorIgnored to the file named after the package plus
            // "_preferences", the same file Android's default shared preferences use; apply saves
            // in the background without blocking the click.
            context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("suggestedProtocolErrorIgnored", true).apply();
        }
        // Runs whether or not the box is checked.
        BackgroundSyncService.startSyncErrorIgnored(context);
    }
}
