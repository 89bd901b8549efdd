/*
 * An RxJava error consumer over the shared CloudContext: it closes the progress dialog when there
 * is one, then shows the sync_error string as a toast.
 */
package com.ixrovel.android.cloud.login;

import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

/**
 * The subscription could not be read: the progress closes and the user is told.
 */
public final class SyncTaskError implements Consumer<Throwable> {
    private final CloudContext cloudContext;

    public SyncTaskError(CloudContext cloudContext) {
        this.cloudContext = cloudContext;
    }

    @Override
    public void accept(Throwable error) {
        // Null when no progress dialog was shown.
        if (cloudContext.progressDialog != null) {
            cloudContext.progressDialog.dismiss();
        }
        cloudContext.showToast(cloudContext.context.getString(R.string.sync_error));
    }
}
