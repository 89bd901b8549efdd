/*
 * Click handler for a premium offer dialog. The positive button opens the reader package through
 * the controller's app when there is no billing state, or starts an in-app purchase of the premium
 * product when the billing client is connected. Any other button reports dismissal to the listener
 * instead.
 */
package com.ixrovel.android.popups;

import android.content.DialogInterface;

import com.ixrovel.android.billing.BillingState;

final class PremiumPurchaseListener implements DialogInterface.OnClickListener {
    private final BillingState billing;
    private final PopupController controller;
    private final PopupDismissedCallback listener;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        PopupController popupController = this.controller;
        BillingState billingState = this.billing;
        PopupDismissedCallback dismissedListener = this.listener;
        // -1 is DialogInterface.BUTTON_POSITIVE.
        if (which == -1) {
            if (billingState == null) {
                popupController.app.startExternalIntent("com.ixrovel.reader.android");
            } else if (billingState.client != null && billingState.client.connected) {
                billingState.client.purchase(billingState.activity, "com.ixrovel.reader.inapp.premium", "inapp", 10001, billingState.payload, "");
            }
        } else if (dismissedListener != null) {
            dismissedListener.onGlobalPopupDismissed();
        }
    }

    PremiumPurchaseListener(PopupController controller2, BillingState billing2, PopupDismissedCallback listener2) {
        this.controller = controller2;
        this.billing = billing2;
        this.listener = listener2;
    }
}
