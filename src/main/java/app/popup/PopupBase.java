/*
 * Holds a PopupWindow and the anchor it belongs to, and supplies the shared steps that subclasses
 * build on. prepareAndMeasure configures the window, records the anchor's bounds in root-view
 * coordinates in anchorRect and measures the content, so it must come after setContentView and
 * before any positioning. Touches are routed through TouchInterceptor into handleTouch, and the
 * window's dismiss listener calls onDismiss, which subclasses extend.
 */
package app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import logging.core.Logger;

public class PopupBase {

    public Context context;
    protected final PopupWindow popupWindow;
    protected View contentView;
    protected View anchorView;

    final ReaderPreferenceManager preferences;
    public PopupWindow.OnDismissListener onDismissListener;
    protected final WindowManager windowManager;
    Rect anchorRect;
    private Drawable backgroundDrawable = null;

    /**
     * Private, so every popup is built from an anchor view through the public constructor.
     */
    private PopupBase(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        preferences = new ReaderPreferenceManager(BookariApplication.getInstance().getAppPreferences());
        // Routes every PopupWindow dismissal, whatever triggered it, to onDismiss.
        popupWindow.setOnDismissListener(this::onDismiss);
    }

    public PopupBase(View anchorView) {
        this(anchorView.getContext());
        this.anchorView = anchorView;
    }

    protected final void installTouchInterceptor(boolean dismissOnTouchOutside) {
        popupWindow.setTouchInterceptor(new TouchInterceptor(this, true));
    }

    /**
     * Returns true only for ACTION_OUTSIDE, which dismisses the popup and consumes the event; any
     * other event calls onShown and returns false, so the popup's own views still get it. With the
     * flag false, nothing happens.
     */
    final boolean handleTouch(boolean dismissOnTouchOutside, MotionEvent motionEvent) {
        if (dismissOnTouchOutside) {
            if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                this.dismiss();
                return true;
            }
            onShown();
        }
        return false;
    }

    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * Turns the popup into a non-interactive overlay with no interceptor, no outside touches and
     * no focus, then applies the changes; an IllegalArgumentException from update is logged
     * instead of thrown.
     */
    public final void updatePopup(boolean scheduleLayout) {
        popupWindow.setTouchInterceptor(null);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        try {
            popupWindow.update();
        } catch (IllegalArgumentException e) {
            Logger.error(e);
        }
    }

    public void setContentView(View view) {
        contentView = view;
        popupWindow.setContentView(view);
    }

    public final int getContentHeight() {
        return contentView.getMeasuredHeight();
    }

    protected final void prepareAndMeasure() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);

        // Example: an anchor on screen at (120, 300) with the root at (0, 72) gives anchorRect
        // left 120 and top 228.
        int[] anchorXY = new int[2];
        anchorView.getLocationOnScreen(anchorXY);
        // Compute position of anchor relative to parent
        final int[] parent = new int[2];
        anchorView.getRootView().getLocationOnScreen(parent);
        anchorXY[0] -= parent[0];
        anchorXY[1] -= parent[1];
        anchorRect = new Rect(
                anchorXY[0],
                anchorXY[1],
                anchorXY[0] + anchorView.getWidth(),
                anchorXY[1] + anchorView.getHeight());

        contentView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Default animation; ArrowPopupWindow.applyAnimation may replace it afterwards.
        if (preferences.isAnimationEnabled()) {
            popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
        } else {
            popupWindow.setAnimationStyle(0);
        }
    }

    /**
     * Resets the anchor's pressed and selected state before dismissing; ArrowPopupWindow overrides
     * this.
     */
    public void dismiss() {
        if (anchorView != null) {
            anchorView.setPressed(false);
            anchorView.setSelected(false);
        }
        DialogUtils.dismissPopup(popupWindow);
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Hook run from handleTouch on each touch that is not outside the popup; empty here.
     */
    protected void onShown() {

    }

}
