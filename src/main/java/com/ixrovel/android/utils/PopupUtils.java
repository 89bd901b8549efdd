/*
 * Shows a popup only while its anchor still has a live window, and logs otherwise.
 */
package com.ixrovel.android.utils;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import logging.core.Logger;

/**
 * Popup window helpers.
 */
public final class PopupUtils {

    private PopupUtils() {
    }

    /**
     * Shows the popup over the anchor's window; nothing is shown when that window is gone (the
     * activity finished).
     */
    public static void showAtLocation(PopupWindow popup, View anchor, int gravity, int x, int y) {
        // Without a window token the anchor is detached, and showing would fail.
        if (anchor.getWindowToken() == null) {
            Logger.warn("popup anchor has no window");
            return;
        }
        try {
            popup.showAtLocation(anchor, gravity, x, y);
        } catch (WindowManager.BadTokenException e) {
            Logger.warn("popup window gone: " + e.getMessage());
        }
    }
}
