/*
 * Callback run when a popup is dismissed.
 */
package com.ixrovel.android.popups;

public interface PopupDismissedCallback {
    void onGlobalPopupDismissed();
}
