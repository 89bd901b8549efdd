/*
 * Starts a cloud sync from a preference click behind a blocking progress dialog. The dialog is
 * stored in the shared CloudContext before the sync begins, and every sync handler receives that
 * same context.
 */
package com.ixrovel.android.prefs.activities;

import android.preference.Preference;

import com.ixrovel.android.cloud.login.CloudContext;
import com.ixrovel.android.cloud.login.SyncTaskError;
import com.ixrovel.android.cloud.login.SyncTaskStart;
import com.ixrovel.android.cloud.login.SyncTaskSuccess;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class LoadingClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences preferences;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CloudContext cloudContext = this.preferences.cloudSyncHelper;
        cloudContext.progressDialog = DialogUtils.createDialogBuilder(cloudContext.context)
                .content(R.string.loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        cloudContext.progressDialog.setCanceledOnTouchOutside(false);
        DialogUtils.showDialog(cloudContext.cloudActivity, cloudContext.progressDialog, false);
        // defer runs SyncTaskStart only at subscription, on an IO thread. Emitted items become
        // toasts, errors go to SyncTaskError and completion goes to SyncTaskSuccess, all on the
        // main thread.
        Observable.defer(new SyncTaskStart(cloudContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> cloudContext.showToast(o), new SyncTaskError(cloudContext), new SyncTaskSuccess(cloudContext));
        // Returns true to mark the click as handled.
        return true;
    }

    LoadingClickListener(EditPreferences preferences) {
        this.preferences = preferences;
    }
}
