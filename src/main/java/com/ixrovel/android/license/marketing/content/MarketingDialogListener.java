/*
 * Handles a click on the marketing dialog's button by passing the dialog and the dismissal
 * callback to the popup's onDismiss.
 */
package com.ixrovel.android.license.marketing.content;

import android.content.DialogInterface;

import com.ixrovel.android.popups.PopupDismissedCallback;

final class MarketingDialogListener implements DialogInterface.OnClickListener {
    private final MarketingPopup checker;
    private final PopupDismissedCallback popup;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so every button this listener is attached to is handled the
        // same way.
        this.checker.onDismiss(this.popup, dialogInterface);
    }

    MarketingDialogListener(MarketingPopup marketingPopup, PopupDismissedCallback popupDismissedCallback) {
        this.checker = marketingPopup;
        this.popup = popupDismissedCallback;
    }
}
