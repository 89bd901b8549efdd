/*
 * Shared dismiss callback that does nothing, for callers that need a non-null callback; the
 * private constructor keeps NO_OP the only instance.
 */
package com.ixrovel.android.popups;

public final class NoOpDismissListener implements PopupDismissedCallback {
    public static final PopupDismissedCallback NO_OP = new NoOpDismissListener();

    private NoOpDismissListener() {
    }

    @Override // com.ixrovel.android.popups.PopupDismissedCallback
    public final void onGlobalPopupDismissed() {
    }
}
