/*
 * Dismisses the update dialog and, when the status carries a publication link, opens that link
 * through LcpUpdater.
 */
package com.ixrovel.drm.lcp;

import android.content.DialogInterface;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.drm.lcp.status.StatusInfo;

/**
 * The update dialog's OK: opens the new version of the publication.
 */
public final class LcpUpdateListener implements DialogInterface.OnClickListener {

    private final LcpHelper helper;

    private final ActivityWrapper activity;

    private final StatusInfo status;

    public LcpUpdateListener(LcpHelper helper, ActivityWrapper activity, StatusInfo status) {
        this.helper = helper;
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Without a status or a link the dialog just closes; which button was pressed does not
        // matter.
        if (status != null && status.publicationLink != null) {
            LcpUpdater.open(activity.getActivity(), status.publicationLink);
        }
    }
}
