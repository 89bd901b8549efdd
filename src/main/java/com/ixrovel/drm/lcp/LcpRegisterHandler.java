/*
 * Finishes the user-facing side of an LCP device registration: it closes the progress dialog and
 * shows a long toast when the registration failed. The provider and annotation manager are kept
 * for subclasses.
 */
package com.ixrovel.drm.lcp;

import android.app.Dialog;
import android.widget.Toast;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.drm.DrmProvider;

/**
 * Handles the end of an LCP device registration: the progress dialog is closed and a failure is
 * told to the user.
 */
public class LcpRegisterHandler {

    protected final DrmProvider drmProvider;

    protected final AnnotationManager annotationManager;

    public LcpRegisterHandler(DrmProvider drmProvider, AnnotationManager annotationManager) {
        this.drmProvider = drmProvider;
        this.annotationManager = annotationManager;
    }

    protected void onRegistered(Boolean registerOk, MnoActivity activity, BookInfos bookInfos, Dialog progress) {
        // The dialog is closed in every case; a null result counts as a failure, because only
        // Boolean.TRUE means success.
        DialogUtils.dismiss(activity, progress);
        if (!Boolean.TRUE.equals(registerOk)) {
            Toast.makeText(activity, R.string.lcp_deactivate_message1, Toast.LENGTH_LONG).show();
        }
    }
}
