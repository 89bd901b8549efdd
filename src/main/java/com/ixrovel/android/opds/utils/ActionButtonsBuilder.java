/*
 * Adds acquisition buttons for an OPDS entry to a container. Each button is inflated from a given
 * layout, tagged with its entry and acquisition, labelled by a LabelProvider, coloured by whether
 * the acquisition costs money, and wired to the caller's click listener.
 */
package com.ixrovel.android.opds.utils;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.OpdsEntry;

public final class ActionButtonsBuilder {

    private final LayoutInflater inflater;
    private final ViewGroup container;
    private LabelProvider labelProvider;
    private final Context context;

    public ActionButtonsBuilder(LayoutInflater inflater, ViewGroup container, Context context) {
        this.inflater = inflater;
        this.container = container;
        this.labelProvider = new DefaultLabelProvider(context);
        this.context = context;
    }

    /**
     * Runs the primary constructor, which installs a DefaultLabelProvider, then replaces it with
     * the given provider.
     */
    public ActionButtonsBuilder(LayoutInflater inflater, ViewGroup container, Context context, LabelProvider labelProvider) {
        this(inflater, container, context);
        this.labelProvider = labelProvider;
    }

    public void addButton(@LayoutRes int layoutRes, OpdsEntry entry, Acquisition acquisition,
                          View.OnClickListener clickListener) {
        // A null acquisition adds no button.
        if (acquisition != null) {
            // With a container root and attachToRoot implied, inflate adds the view and returns
            // the container, so the new button is read back as its last child.
            inflater.inflate(layoutRes, container);
            Button button = (Button) container.getChildAt(container.getChildCount() - 1);
            // The tag lets the shared click listener recover which entry and acquisition the
            // button stands for.
            button.setTag(new EntryTag(entry, acquisition));

            String buttonLabel = labelProvider.getLabel(acquisition);
            // When the provider returns null, the layout's own text and background stay.
            if (buttonLabel != null) {
                button.setText(buttonLabel);
                int color;
                // Priced or sample acquisitions get the buy colour; everything else gets the free
                // colour.
                if (acquisition.hasPrice() || acquisition.isSample()) {
                    color = ViewUtils.getColorFromAttr(context, R.attr.opds_buy_bg);
                } else {
                    color = ViewUtils.getColorFromAttr(context, R.attr.opds_free_bg);
                }

                button.setBackgroundColor(color);
            }

            button.setOnClickListener(clickListener);
        }
    }
}
