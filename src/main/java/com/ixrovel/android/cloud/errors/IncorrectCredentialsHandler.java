/*
 * Reacts to rejected credentials by invalidating the stored account named in the params map. It
 * then stops sync, reloads book and annotation data, and restarts synchronization from the current
 * screen. No step runs unless the account invalidation succeeds.
 */
package com.ixrovel.android.cloud.errors;

import android.app.Activity;

import com.hw.cookie.synchro.model.SynchroConstants;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.TabbedActivity;
import com.ixrovel.android.library.services.LoadDataService;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.sync.ApiError;

import java.util.Map;

public final class IncorrectCredentialsHandler implements ErrorHandler {
    @Override // com.ixrovel.android.cloud.errors.ErrorHandler
    public final void handle(ApiError apiError, ActivityWrapper activityWrapper, Map<String, Object> map) {
        // Expects an Integer under ACCOUNT_UUID. A missing entry makes the handler do nothing; a
        // value of another type throws ClassCastException.
        Integer num = (Integer) map.get("ACCOUNT_UUID");
        if (num != null && SynchroConstants.getInstance().invalidateAccount(num.intValue())) {
            BookariApplication.getInstance().stopSync();
            LoadDataService.load(activityWrapper.getContext(), "BOOK", true);
            LoadDataService.load(activityWrapper.getContext(), "ANNOTATION", true);
            Activity activity = activityWrapper.getActivity();
            // TabbedActivity is tested first, so it wins if an activity is both kinds. A tabbed
            // screen synchronizes in place. Any other MnoActivity is finished, and the library is
            // opened with LibraryActivity.pendingSynchronize set beforehand. Any other activity,
            // or none, gets no screen action.
            if (activity != null && (activity instanceof TabbedActivity)) {
                ((TabbedActivity) activityWrapper.getActivity()).synchronize();
            } else if (activity != null && (activity instanceof MnoActivity)) {
                MnoActivity mnoActivity = (MnoActivity) activityWrapper.getActivity();
                mnoActivity.finish();
                LibraryActivity.pendingSynchronize = true;
                mnoActivity.gotoLibrary();
            }
        }
    }
}
