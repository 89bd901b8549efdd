/*
 * Each click builds a new CloudLoginManager from the wrapped activity and the application's
 * libraryServices, with null as its third argument, and calls disableCloudAccount; the dialog
 * itself is not dismissed here.
 */
package com.ixrovel.android.account.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.ixrovel.android.cloud.login.CloudLoginManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;

/**
 * Signs the cloud account out (the app can't speak the cloud's protocol any more).
 */
public final class LogoutClickListener implements DialogInterface.OnClickListener {
    private final ActivityWrapper activityWrapper;
    private final Context context;

    public LogoutClickListener(ActivityWrapper activityWrapper, Context context) {
        this.activityWrapper = activityWrapper;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new CloudLoginManager(activityWrapper, BookariApplication.getInstance().libraryServices, null).disableCloudAccount();
    }
}
