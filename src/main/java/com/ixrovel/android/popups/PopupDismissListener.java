/*
 * Dialog dismiss listener that passes its callback, possibly null, to
 * PopupController.notifyDismissed rather than invoking it itself, unlike DismissCallbackListener.
 */
package com.ixrovel.android.popups;

import android.content.DialogInterface;

final class PopupDismissListener implements DialogInterface.OnDismissListener {
    private final PopupDismissedCallback callback;

    PopupDismissListener(PopupDismissedCallback callback2) {
        this.callback = callback2;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        PopupController.notifyDismissed(this.callback);
    }
}
