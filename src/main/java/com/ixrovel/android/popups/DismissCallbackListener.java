/*
 * Dialog dismiss listener that forwards each dismissal to a PopupDismissedCallback.
 */
package com.ixrovel.android.popups;

import android.content.DialogInterface;

final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    private final PopupDismissedCallback callback;

    DismissCallbackListener(PopupDismissedCallback popupDismissedCallback) {
        this.callback = popupDismissedCallback;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        // A null callback is skipped; TipsManager passes null when a tip is opened from the Next
        // button.
        if (this.callback != null) {
            this.callback.onGlobalPopupDismissed();
        }
    }
}
