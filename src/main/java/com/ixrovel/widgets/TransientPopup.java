/*
 * Briefly shows a line of text in a popup centred on an anchor view, then hides it. showText
 * builds the PopupWindow on first use and updates the text. Each call re-arms a 1000 ms timer on
 * the shared Handler, so the popup stays up while calls keep coming. When the timer fires, visible
 * is cleared and the window is dismissed.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.PopupUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public class TransientPopup {
    protected TextView textView;
    protected PopupWindow popupWindow;
    protected Context context;
    protected View anchorView;
    protected Handler handler;

    private View contentView;
    /**
     * True from the first showText until the hide runnable fires; stops the popup from being shown
     * again while it is already up.
     */
    boolean visible;

    public TransientPopup(final Context context, final View anchorView, final Handler handler) {
        this.context = context;
        this.anchorView = anchorView;
        this.handler = handler;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            DialogUtils.dismiss(popupWindow);
        }
    }

    /**
     * Builds the window once and reuses it, but shows it on every call.
     */
    final void ensurePopup() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            // Not focusable, so the popup does not take input away from the screen beneath it.
            popupWindow.setFocusable(false);

            final LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.grid_position, null);

            textView = (TextView) contentView.findViewById(com.google.android.gms.R.id.text1);

            popupWindow.setContentView(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
        }

        showPopup();
    }

    /**
     * Only valid after ensurePopup, since contentView is null until then.
     */
    public final View findTextView(final int id) {
        return contentView.findViewById(id);
    }

    public void showPopup() {
        PopupUtils.showAtLocation(popupWindow, anchorView, Gravity.CENTER, 0, 0);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            handler.removeCallbacks(new PopupShowRunnable(TransientPopup.this));

            visible = false;
            dismiss();
        }
    };

    public final void showText(final String pageText, final int duration) {
        // Shows the window only when it is neither flagged visible nor showing; otherwise only the
        // text changes.
        if (!visible &&
                (popupWindow == null || !popupWindow.isShowing())) {
            visible = true;
            ensurePopup();
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(pageText);
        // Removing the pending hide first means only the latest call's timer can close the popup.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1000);
    }
}
