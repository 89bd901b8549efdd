/*
 * Shows an alert built from the version_update and version_new string resources, with an
 * LcpUpdateListener holding the presenter's LCP helper, activity wrapper and LCP status.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.lcp.LcpHelper;
import com.ixrovel.drm.lcp.LcpUpdateListener;
import com.ixrovel.drm.lcp.status.StatusInfo;
import logging.core.Logger;

final class DisplayUpdateDialogRunnable implements Runnable {
    private final ReaderPresenter presenter;

    @Override // java.lang.Runnable
    public final void run() {
        ReaderPresenter readerPresenter = presenter;
        LcpHelper lcpHelper = readerPresenter.lcpHelper;
        ActivityWrapper activityWrapper = readerPresenter.getActivityWrapper();
        // The status is taken from lcpState when the runnable runs, not when it is constructed.
        StatusInfo statusInfo = readerPresenter.lcpState.status;
        Logger.debug("displayUpdateDialog");
        // A touch outside the alert does not cancel it.
        DialogBuilder.createAlertFromResources(activityWrapper, R.string.version_update, R.string.version_new, new LcpUpdateListener(lcpHelper, activityWrapper, statusInfo))
                .setCanceledOnTouchOutside(false);
    }

    DisplayUpdateDialogRunnable(ReaderPresenter readerPresenter) {
        this.presenter = readerPresenter;
    }
}
