/*
 * Builds AppCompat dialogs for a DRM error, with title and text looked up in DrmErrorMessages
 * through the given StringResolver, and shows them through DialogUtils, so a finishing host shows
 * nothing. showDrmErrorDialog offers the DRM settings or close. showDrmError offers a retry and,
 * when closed, reports to a host that implements ClosedErrorListener.
 */
package com.ixrovel.android.utils;

import android.content.DialogInterface;

import com.hw.cookie.ebookreader.engine.adobe.DRMErrorType;
import com.ixrovel.android.library.services.readerengines.DrmErrorMessages;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.StringResolver;

/**
 * Dialogs for DRM errors, with the texts of {@link DrmErrorMessages}.
 */
public final class DrmErrorDialogs {

    private DrmErrorDialogs() {
    }

    /**
     * The title is the short error message; getMessage gives the longer error text.
     */
    public static String getTitle(StringResolver strings, DRMErrorType error) {
        return DrmErrorMessages.getDrmErrorMessage(strings, error);
    }

    public static String getMessage(StringResolver strings, DRMErrorType error) {
        return DrmErrorMessages.getDrmErrorText(strings, error);
    }

    /**
     * Shows the error with a button to the DRM account settings (runs onSettings) and a close
     * button; closing or cancelling runs onClose.
     */
    public static void showDrmErrorDialog(Object host, StringResolver strings, DRMErrorType error,
                                          Runnable onSettings, Runnable onClose) {
        DialogBuilder2 builder = DialogBuilder.create(DialogUtils.contextOf(host));
        builder.setTitle(getTitle(strings, error));
        builder.setMessage(getMessage(strings, error));
        // Both runnables are called without a check, so neither may be null.
        builder.setPositiveButton(R.string.settings_drm_accounts_category_title, (dialog, which) -> onSettings.run());
        builder.setNegativeButton(R.string.close_label, (dialog, which) -> onClose.run());
        // Back or an outside touch cancels, and this also runs onClose; button presses dismiss
        // without cancelling, so onClose runs once per close.
        builder.setOnCancelListener(dialog -> onClose.run());
        DialogUtils.show(host, builder);
    }

    /**
     * A screen that ends when the user closes a DRM error without a retry (the reader API's
     * activation, which hands the error back to the app that asked for it).
     */
    public interface ClosedErrorListener {
        void onDrmErrorClosed(String title, DRMErrorType error, String message);
    }

    /** Shows the error; OK runs the retry, Cancel closes (and tells a host that is a {@link ClosedErrorListener}). */
    public static void showDrmError(Object host, StringResolver strings, DRMErrorType error, Runnable retry) {
        DialogBuilder2 builder = DialogBuilder.create(DialogUtils.contextOf(host));
        // Title and message are computed once, so the close report carries exactly the strings
        // shown.
        final String title = getTitle(strings, error);
        final String message = getMessage(strings, error);
        builder.setTitle(title);
        builder.setMessage(message);
        // retry is called without a check and must not be null.
        builder.setPositiveButton(R.string.ok_label, (dialog, which) -> retry.run());
        DialogInterface.OnCancelListener closed = dialog -> {
            // Checked when the dialog closes; for a host that is not a listener, closing only
            // dismisses the dialog.
            if (host instanceof ClosedErrorListener) {
                ((ClosedErrorListener) host).onDrmErrorClosed(title, error, message);
            }
        };
        // The Cancel button reuses the cancel listener, so Cancel, back and an outside touch all
        // report the same close.
        builder.setNegativeButton(R.string.cancel_label, (dialog, which) -> closed.onCancel(dialog));
        builder.setOnCancelListener(closed);
        DialogUtils.show(host, builder);
    }
}
