package com.ixrovel.android.license.update;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.popups.PopupDismissedCallback;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.functions.Consumer;

/**
 * Receives the version check result on the main thread. When it is true, it shows a dialog
 * offering the update, with both buttons handled by one UpdateDialogListener. When it is false, it
 * tells the callback at once that no popup was shown.
 */
final class UpdateResultConsumer implements Consumer<Boolean> {
    private final UpdateChecker checker;
    private final PopupDismissedCallback popup;

    @Override // Consumer
    public final void accept(Boolean bool) {
        UpdateChecker updateChecker = this.checker;
        PopupDismissedCallback popupDismissedCallback = this.popup;
        // Unboxing means a null result would throw. isNewVersionAvailable is marked non-null.
        if (bool.booleanValue()) {
            MnoActivity mnoActivity = updateChecker.activity;
            AlertDialog.Builder builder = DialogBuilder.createBuilder(mnoActivity);
            UpdateDialogListener updateDialogListener = new UpdateDialogListener(updateChecker, popupDismissedCallback);
            builder.setMessage(R.string.version_new).setPositiveButton(R.string.version_update, updateDialogListener).setNegativeButton(R.string.version_cancel, updateDialogListener);
            DialogUtils.show(mnoActivity, builder);
            return;
        }
        // Reached only when no dialog is shown, so the callback is called exactly once on this
        // path.
        popupDismissedCallback.onGlobalPopupDismissed();
    }

    UpdateResultConsumer(UpdateChecker updateChecker, PopupDismissedCallback popupDismissedCallback) {
        this.checker = updateChecker;
        this.popup = popupDismissedCallback;
    }
}
