/*
 * Bundles what the cloud screens need from one activity: its context, the application, the cloud
 * service, and the subscription as read when the object is built.
 */
package com.ixrovel.android.cloud.login;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.sync.SyncUrls;

public final class CloudContext {
    final BookariApplication app;
    final CloudService cloud;

    public final ActivityWrapper cloudActivity;
    public final Context context;

    /**
     * Not assigned anywhere in this class.
     */
    public MaterialDialog progressDialog;
    /**
     * Becomes true once showToast runs and is never reset here.
     */
    public boolean shown;
    final SyncUrls syncService;
    public final EndUserSubscription subscription;

    public CloudContext(ActivityWrapper cloudActivity, BookariApplication app2) {
        this.cloudActivity = cloudActivity;
        this.app = app2;
        this.context = cloudActivity.getContext();
        this.cloud = app2.getCloudService();
        // Read once at construction and not refreshed afterwards.
        this.subscription = this.cloud.getSubscription();
        this.syncService = new SyncUrls(null); // no DocumentInfo account in this app (as LibraryServices.onDatabaseReady)
    }

    public void showToast(String message) {
        ActivityUtils.showToast(message, this.context);
        this.shown = true;
    }
}
