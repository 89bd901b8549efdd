/*
 * Preference row that keeps state for views inside its widget frame and reapplies it whenever the
 * row is bound. Frame visibility, per-id visibility, click listeners and text are held in fields
 * and maps keyed by view id. applyState pushes them onto the last bound view, so setters called
 * before binding take effect at bind time.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.jenzz.materialpreference.Preference;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.HashMap;
import java.util.Map;

public class ViewPreferenceScreen extends Preference {
    /**
     * Last view passed to onBindView; null before the first bind, and then applyState does
     * nothing.
     */
    private View rootView;

    /**
     * Nothing in this class adds entries, so only existing entries are applied.
     */
    private final Map<Integer, String> textValues = new HashMap<>();
    private final Map<Integer, Boolean> booleanStates = new HashMap<>();
    private final Map<Integer, View.OnClickListener> clickListeners = new HashMap<>();

    /**
     * Controls the widget frame, which stays hidden until setVisible(true).
     */
    private boolean visible;

    public ViewPreferenceScreen(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPreferenceScreen(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindView(@NonNull final View view) {
        super.onBindView(view);

        // Kept so later setter calls can update the row without waiting for a rebind.
        this.rootView = view;

        applyState();
    }

    private void applyState() {
        if (rootView != null) {
            final View widgetFrame = rootView.findViewById(R.id.widget_frame);
            // Applied before the null check, so a layout without a widget frame skips only the
            // per-id state.
            ViewUtils.setVisible(widgetFrame, visible);

            if (widgetFrame != null) {
                // Ids not found inside the frame give null views; each entry is still handed to
                // ViewUtils.
                for (final Map.Entry<Integer, Boolean> entry : booleanStates.entrySet()) {
                    final View v = widgetFrame.findViewById(entry.getKey());
                    final boolean value = entry.getValue();

                    ViewUtils.setVisible(v, value);
                }
                for (final Map.Entry<Integer, View.OnClickListener> entry : clickListeners.entrySet()) {
                    ViewUtils.setOnClickListener((View) widgetFrame.findViewById(entry.getKey()), entry.getValue());
                }
                for (final Map.Entry<Integer, String> entry : textValues.entrySet()) {
                    ViewUtils.setText(widgetFrame.findViewById(entry.getKey()), entry.getValue());
                }
            }
        }
    }

    /**
     * Takes effect at once if the row is bound, otherwise at the next bind.
     */
    public final void setVisible(final boolean v) {
        visible = v;
        applyState();
    }

    public final void setCheckedState(@IdRes final int resId, final boolean checked) {
        // Replaces any earlier state for the same id; the flag controls visibility, not checked
        // status.
        booleanStates.put(resId, checked);
        applyState();
    }

    public final void setClickListener(@IdRes final int resId, final View.OnClickListener listener) {
        // Does not call applyState, so the listener is attached at the next bind, setVisible or
        // setCheckedState.
        clickListeners.put(resId, listener);
    }
}
