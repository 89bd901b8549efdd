/*
 * Wraps a click listener so that the given popup window is dismissed after it runs; the wrapped
 * listener runs first and sees the click while the popup is still open.
 */
package com.ixrovel.android.reader.views;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;

final class DismissingClickListener implements View.OnClickListener {
    private final View.OnClickListener listener;
    private final ListPopupWindow window;

    @Override
    public final void onClick(View v) {
        View.OnClickListener listener = this.listener;
        ListPopupWindow window = this.window;
        listener.onClick(v);
        window.dismiss();
    }

    DismissingClickListener(View.OnClickListener listener, ListPopupWindow window) {
        this.listener = listener;
        this.window = window;
    }
}
