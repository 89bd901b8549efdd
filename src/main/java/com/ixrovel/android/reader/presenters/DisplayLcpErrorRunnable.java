/*
 * Shows an error alert for an LCP error on the reader's current activity. Only REGISTER_FAILED
 * produces a dialog; every other error type is logged and then dropped.
 */
package com.ixrovel.android.reader.presenters;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.lcp.LcpError;
import com.ixrovel.drm.lcp.LcpErrorDialogListener;
import com.ixrovel.drm.lcp.LcpHelper;
import logging.core.Logger;

final class DisplayLcpErrorRunnable implements Runnable {
    private final LcpError error;
    private final ReaderPresenter presenter;

    @Override // java.lang.Runnable
    public final void run() {
        ReaderPresenter readerPresenter = presenter;
        LcpError lcpError = error;
        LcpHelper lcpHelper = readerPresenter.lcpHelper;
        ActivityWrapper activityWrapper = readerPresenter.getActivityWrapper();
        Logger.debug("displayErrorDialog: " + lcpError);
        switch (lcpError.type) {
            case REGISTER_FAILED:
                // The message joins two string resources with a newline. The alert gets an
                // LcpErrorDialogListener bound to the same activity wrapper, and a touch outside
                // the dialog does not cancel it, so the user has to answer through the dialog
                // itself.
                DialogBuilder.createAlert(activityWrapper, lcpHelper.context.getString(R.string.error), lcpHelper.context.getString(R.string.lcp_deactivate_message1) + "\n" + lcpHelper.context.getString(R.string.lcp_deactivate_message3), new LcpErrorDialogListener(activityWrapper))
                        .setCanceledOnTouchOutside(false);
                return;
            default:
                return;
        }
    }

    DisplayLcpErrorRunnable(ReaderPresenter readerPresenter, LcpError lcpError) {
        this.presenter = readerPresenter;
        this.error = lcpError;
    }
}
