/*
 * Stores frame visibility, per-view visibility and per-view click listeners, and applies all three
 * in onBindViewHolder. Each setter calls notifyChanged so that the list binds the row again. The
 * visibility map is public, and changing it alone does nothing on screen until refreshWidgets or
 * another change causes a bind.
 */
package com.ixrovel.widgets;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A preference row with buttons in its widget frame (support-library preferences): the frame can
 * be shown or hidden, and each button gets a click listener and a visibility, applied whenever
 * the row is bound.
 */
public class ViewPreferenceScreenCompat extends Preference {
    /** Visibility of widget views by id; applied at the next bind or {@link #refreshWidgets()}. */
    public final Map<Integer, Boolean> widgetVisibility = new HashMap<>();
    /**
     * Keyed by view id; a second listener for the same id replaces the first.
     */
    private final Map<Integer, View.OnClickListener> clickListeners = new HashMap<>();
    private boolean widgetsEnabled;

    public ViewPreferenceScreenCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPreferenceScreenCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows or hides the widget frame. */
    public void setWidgetsEnabled(boolean enabled) {
        widgetsEnabled = enabled;
        // notifyChanged asks for a new bind, which is where the frame's visibility is applied.
        notifyChanged();
    }

    public void setWidgetClickListener(int viewId, View.OnClickListener listener) {
        clickListeners.put(viewId, listener);
        notifyChanged();
    }

    /** Binds the row again, so that changes to {@link #widgetVisibility} show. */
    public void refreshWidgets() {
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base bind runs first, so the row's standard views are set before the frame is
        // adjusted.
        super.onBindViewHolder(holder);
        View frame = holder.findViewById(R.id.widget_frame);
        ViewUtils.setVisible(frame, widgetsEnabled);
        // A layout without a widget frame has nowhere to apply the per-view settings.
        if (frame == null) {
            return;
        }
        for (Map.Entry<Integer, Boolean> entry : widgetVisibility.entrySet()) {
            // Views are looked up inside the frame, so each id must belong to a view in the widget
            // layout.
            ViewUtils.setVisible(frame.findViewById(entry.getKey()), entry.getValue());
        }
        for (Map.Entry<Integer, View.OnClickListener> entry : clickListeners.entrySet()) {
            // Listeners are set again on every bind, because the holder's views may be recycled
            // from another row.
            ViewUtils.setOnClickListener((View) frame.findViewById(entry.getKey()), entry.getValue());
        }
    }
}
