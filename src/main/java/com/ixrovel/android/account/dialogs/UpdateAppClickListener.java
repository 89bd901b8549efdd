/*
 * A stateless singleton; its click and the shared openStorePage helper send a view intent for the
 * app's own package.
 */
package com.ixrovel.android.account.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store, so a version that speaks the cloud's protocol can be
 * installed.
 */
public final class UpdateAppClickListener implements DialogInterface.OnClickListener {
    public static final UpdateAppClickListener INSTANCE = new UpdateAppClickListener();

    private UpdateAppClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        openStorePage(((Dialog) dialog).getContext());
    }

    /** Opens the store page of the app. */
    static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The context may not be an activity, and Android then requires FLAG_ACTIVITY_NEW_TASK to
        // start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can handle the market scheme, startActivity throws ActivityNotFoundException
        // to the caller.
        context.startActivity(intent);
    }
}
