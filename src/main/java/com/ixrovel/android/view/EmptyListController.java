/*
 * Manages the empty-state view of a list. In the constructor it either adopts the message TextView
 * found in the parent's layout or builds its own centred layout. show then fills the message text,
 * the top picture and the spinner from an EmptyListArea. The controller sets only the content of
 * the empty view and leaves its visibility to the caller.
 */
package com.ixrovel.android.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovel.android.EmptyListArea;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * The view a list shows while it is empty: the area's picture and text ("No books", "Loading",
 * ...), with a spinner while loading.
 * <p>
 * It uses the layout's own empty view when there is one (the parent of the view
 * {@code R.id.empty_list_message}, which may hold {@code R.id.empty_list_spinner}); otherwise it
 * builds one and adds it to the parent.
 */
public final class EmptyListController {
    /**
     * The message's parent, or the message itself, or the built layout; this is the view callers
     * show and hide.
     */
    private final View emptyView;
    private final TextView messageView;

    /**
     * @param host the screen (unused: the parent's context serves)
     * @param parent the view that holds the list
     */
    public EmptyListController(Object host, View parent, EmptyListArea area) {
        View message = parent.findViewById(R.id.empty_list_message);
        if (message instanceof TextView) {
            messageView = (TextView) message;
            // The whole parent is used so that its spinner and any other parts show and hide
            // together with the text.
            emptyView = message.getParent() instanceof View ? (View) message.getParent() : message;
        } else {
            Context context = parent.getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            messageView = new TextView(context);
            // The built view gets the same id, so later lookups by R.id.empty_list_message find it
            // as they would in a layout.
            messageView.setId(R.id.empty_list_message);
            messageView.setGravity(Gravity.CENTER);
            layout.addView(messageView);
            // The built layout starts hidden. It is attached only when the parent is a ViewGroup;
            // otherwise it stays detached until a caller places it.
            layout.setVisibility(View.GONE);
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).addView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            emptyView = layout;
        }
        // The message is filled in at once, so it is ready before the view is first shown.
        show(area);
    }

    public View getView() {
        return emptyView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    /** Shows the area's text and picture; the spinner turns while the area is a loading one. */
    public void show(EmptyListArea area) {
        // A null area leaves the current text and picture as they are.
        if (area == null) {
            return;
        }
        messageView.setText(area.titleKey);
        // The picture is drawn above the text, in the top slot of the compound drawables.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, area.drawableKey, 0, 0);
        // The built layout has no spinner, so this step does nothing there.
        View spinner = emptyView.findViewById(R.id.empty_list_spinner);
        if (spinner != null) {
            // The spinner turns only when the area's text is the loading string, so areas are told
            // apart by title.
            spinner.setVisibility(area.titleKey == R.string.loading ? View.VISIBLE : View.GONE);
        }
    }

    public void update(EmptyListArea area) {
        show(area);
    }

    public void setArea(EmptyListArea area) {
        show(area);
    }
}
