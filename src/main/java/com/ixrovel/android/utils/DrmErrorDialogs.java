package com.ixrovel.android.utils;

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
        builder.setPositiveButton(R.string.settings_drm_accounts_category_title, (dialog, which) -> onSettings.run());
        builder.setNegativeButton(R.string.close_label, (dialog, which) -> onClose.run());
        builder.setOnCancelListener(dialog -> onClose.run());
        DialogUtils.show(host, builder);
    }

    /** Shows the error; OK runs the retry, Cancel closes. */
    public static void showDrmError(Object host, StringResolver strings, DRMErrorType error, Runnable retry) {
        DialogBuilder2 builder = DialogBuilder.create(DialogUtils.contextOf(host));
        builder.setTitle(getTitle(strings, error));
        builder.setMessage(getMessage(strings, error));
        builder.setPositiveButton(R.string.ok_label, (dialog, which) -> retry.run());
        builder.setNegativeButton(R.string.cancel_label, null);
        DialogUtils.show(host, builder);
    }
}
