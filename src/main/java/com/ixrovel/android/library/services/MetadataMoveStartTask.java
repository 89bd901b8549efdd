/*
 * Opens the please-wait progress dialog on the activity and stores it in the mover. The progress
 * consumer updates that dialog and onMoveCompleted closes it, so progress emitted before this runs
 * is never shown.
 */
package com.ixrovel.android.library.services;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Shows the progress of the metadata move.
 */
public final class MetadataMoveStartTask implements Runnable {
    private final MetadataFolderMover mover;
    private final MnoActivity activity;

    public MetadataMoveStartTask(MetadataFolderMover mover, MnoActivity activity) {
        this.mover = mover;
        this.activity = activity;
    }

    @Override
    public void run() {
        mover.progressDialog = DialogUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), "", false, false);
    }
}
