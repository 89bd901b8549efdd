/*
 * A popup that decides whether it is due and shows itself, reporting dismissal through the given
 * callback.
 */
package com.ixrovel.android.popups;

public interface PopupPresenter {
    void show(PopupDismissedCallback popupDismissedCallback);

    boolean shouldShow();
}
