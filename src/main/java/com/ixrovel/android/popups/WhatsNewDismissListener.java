/*
 * Adapts a dialog dismissal to PopupDismissedCallback so the controller can move on; a null
 * callback makes the dismissal a no-op.
 */
package com.ixrovel.android.popups;

import android.content.DialogInterface;

/**
 * The what's-new message was dismissed: the next popup may show.
 */
final class WhatsNewDismissListener implements DialogInterface.OnDismissListener {
    private final PopupDismissedCallback callback;

    WhatsNewDismissListener(PopupDismissedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onGlobalPopupDismissed();
        }
    }
}
