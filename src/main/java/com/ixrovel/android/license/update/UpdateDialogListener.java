package com.ixrovel.android.license.update;

import android.content.DialogInterface;

import com.ixrovel.android.popups.PopupDismissedCallback;

/**
 * Handles the buttons of the update dialog. The positive button opens the library page. Any other
 * button tells the popup callback that the popup is done.
 */
final class UpdateDialogListener implements DialogInterface.OnClickListener {
    private final UpdateChecker checker;
    private final PopupDismissedCallback popup;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        UpdateChecker updateChecker = this.checker;
        PopupDismissedCallback popupDismissedCallback = this.popup;
        // -1 is DialogInterface.BUTTON_POSITIVE. That branch does not call the callback.
        if (i == -1) {
            updateChecker.application.openLibraryPage();
        } else {
            popupDismissedCallback.onGlobalPopupDismissed();
        }
    }

    UpdateDialogListener(UpdateChecker updateChecker, PopupDismissedCallback popupDismissedCallback) {
        this.checker = updateChecker;
        this.popup = popupDismissedCallback;
    }
}
