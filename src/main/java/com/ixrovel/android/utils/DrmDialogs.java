/*
 * Gives the reader screen a short entry point for DRM error dialogs, passing every argument
 * unchanged to DrmErrorDialogs.showDrmErrorDialog.
 */
package com.ixrovel.android.utils;

import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.ixrovel.util.StringResolver;

/**
 * DRM error dialogs of the reader screen.
 */
public final class DrmDialogs {

    private DrmDialogs() {
    }

    /** See {@link DrmErrorDialogs#showDrmErrorDialog}. */
    public static void show(Object host, StringResolver strings, DRMErrorType error, Runnable onSettings, Runnable onClose) {
        DrmErrorDialogs.showDrmErrorDialog(host, strings, error, onSettings, onClose);
    }
}
