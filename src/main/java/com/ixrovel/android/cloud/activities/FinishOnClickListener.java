/*
 * Click listener that finishes the CloudSelectFolderActivity it was built with; that activity uses
 * it as the toolbar navigation action, so the arrow closes the picker without saving.
 */
package com.ixrovel.android.cloud.activities;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
    private final CloudSelectFolderActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }

    FinishOnClickListener(CloudSelectFolderActivity cloudSelectFolderActivity) {
        this.activity = cloudSelectFolderActivity;
    }
}
