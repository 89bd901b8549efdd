/*
 * A CoordinatorLayout that reports two events outward. Each completed layout pass goes to the
 * single layout listener, and system window insets go to every insets listener. Listeners are only
 * added or replaced and never removed, so they live as long as the frame.
 */
package com.ixrovel.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's content frame (a coordinator layout, as the reader's bottom sheet needs): tells
 * listeners about its layout passes and about the system bars' insets it is given.
 */
public class MnoFrameLayout extends CoordinatorLayout {

    /** Told after each layout pass. */
    public interface OnLayoutListener {
        /** @param changed true when the frame's size or position changed */
        void onLayoutChanged(boolean changed);
    }

    /** Told the space the system bars take over the frame. */
    public interface OnInsetsChangedListener {
        void onInsetsChanged(Rect insets);
    }

    /**
     * Only one listener: setOnLayoutListener replaces it, and null turns reporting off.
     */
    private OnLayoutListener layoutListener;
    /**
     * Any number of listeners, told in the order they were added.
     */
    private final List<OnInsetsChangedListener> insetsListeners = new ArrayList<>();

    public MnoFrameLayout(Context context) {
        super(context);
    }

    public MnoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MnoFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.layoutListener = listener;
    }

    public void addInsetsListener(OnInsetsChangedListener listener) {
        insetsListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed before the listener hears of the pass, so it sees their final
        // positions.
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLayoutChanged(changed);
        }
    }

    /** The system bars' insets go to the listeners, which lay the content out around them. */
    @Override
    @TargetApi(20)
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // With no listener, the platform handles the insets as usual.
        if (insetsListeners.isEmpty()) {
            return super.onApplyWindowInsets(insets);
        }
        // The same Rect instance goes to every listener, so a listener that changes it changes
        // what later listeners see.
        Rect rect = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        for (OnInsetsChangedListener listener : insetsListeners) {
            listener.onInsetsChanged(rect);
        }
        // Consuming the system window insets stops them from reaching the children, leaving the
        // listeners to handle the bars.
        return insets.consumeSystemWindowInsets();
    }
}
